/*
 * Represents one row of an SMB network browser built on jcifs: the root that lists the servers of
 * each reachable workgroup, a server, or a folder or file on a share. Each entry wraps an SmbFile
 * and, when it was listed from a server or folder, a link to that entry. listChildes uses the
 * entry type plus that link to decide what to list and which ".." row to put first. Size, date,
 * write and item-count queries go to the network on each call and fall back to zero, empty or
 * false on SMB errors.
 */
package com.solletro.efm.Business;

import android.util.Log;

import com.solletro.efm.R;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class NetworkShareFileEntry extends FileEntry {
	private boolean isNetworkRoot = true;
	private boolean isAvailable = false;
	private SmbFile smbFile = null;
	/**
	 * Set only by the four-argument constructor, so listChildes can tell a folder listed from a
	 * server from one listed from another folder.
	 */
	private NetworkShareFileEntry parentSmbFile = null;

	/**
	 * Root of the browser; it has no SmbFile, so the size methods see null and report zero.
	 */
	public NetworkShareFileEntry() {
		super();
		super.setFileType(FileEntryTypes.FILETYPE_NETWORKSHARE_ROOT);
		super.setShortName("Available Devices");
		super.setDirectory();
	}

	/**
	 * Server-style entry, also used for ".." rows: a directory with no parent link. If the SMB URL
	 * cannot become a URI, the error is printed and the URI stays unset.
	 */
	public NetworkShareFileEntry(String displayName, SmbFile currentFile) {
		super();

		super.setFileType(FileEntryTypes.FILETYPE_NETWORKSHARE_DEVICE);
		super.setShortName(displayName);
		this.smbFile = currentFile;
		super.setDirectory();
		try {
			super.setFileURI(smbFile.getURL().toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry for an item found inside a server or folder; isDirectory picks the browsable folder
	 * type or the plain file type.
	 */
	public NetworkShareFileEntry(String displayName, SmbFile currentFile,
			NetworkShareFileEntry parentFile, boolean isDirectory) {
		super();

		if (isDirectory) {
			super.setFileType(FileEntryTypes.FILETYPE_NETWORKSHARE_DIRECTORY);
			super.setDirectory();
		}
		else
			super.setFileType(FileEntryTypes.FILETYPE_NETWORKSHARE_FILE);

		super.setShortName(displayName);
		this.smbFile = currentFile;
		this.parentSmbFile = parentFile;
		try {
			super.setFileURI(smbFile.getURL().toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public NetworkShareFileEntry getParentSmbFile() {
		return parentSmbFile;
	}

	public String getDisplayName() {
		String str = super.getDisplayName();
		try {
			// jcifs ends directory, share and server names with a slash, so one trailing character
			// is cut, e.g. "docs/" shows as "docs"; "" and ".." are left as they are.
			if ((smbFile != null) && smbFile.isDirectory()
					&& !str.equals("") && !str.equals(".."))
				str = str.substring(0, (str.length() - 1));
		} catch (SmbException e) {
			e.printStackTrace();
		}

		return str;
	}

	public String getItemCountOrType() {
		String retVal = "";
		if (isDirectory()) {
			try {
				// Counts the names returned by listing the folder; any failure, including a
				// missing SmbFile, leaves the empty string.
				retVal = smbFile.list().length + " items";
			} catch (Exception ex) {
			}
		}
		return retVal;
	}

	public int getFileIconByMimeType() {
		// Servers and the root share the shared-folder icon; every other type uses the mime-based
		// lookup.
		if ((this.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_DEVICE)
				|| (this.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_ROOT))
			return R.drawable.shared_folder;
		else
			return super.getFileIconByMimeType();
	}

	public String getFilePermissions() {
		return "-";
	}

	public boolean isEntryWritable() {
		try {
			return smbFile.canWrite();
		} catch (SmbException e) {
			return false;
		}
	}

	/**
	 * The entry this one was listed from; null for servers and ".." rows.
	 */
	public FileEntry getParent() {
		return parentSmbFile;
	}

	public String getLastModifiedDate() {
		String retVal = "";
		// Long date style in the default locale; an SMB error yields an empty string.
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
				.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
		try {
			retVal = dateFormat.format(new Date(smbFile.lastModified()));
		} catch (SmbException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	public String getFullSize() {
		double size = 0;
		if (smbFile != null) {
			try {
				if (!smbFile.isDirectory()) {
					size = smbFile.length();
				} else
					size = getDirectorySize(smbFile);
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}

		float returnValue = 0;
		boolean isKB = false;
		// Below one MiB the value is shown in KB: 512000 bytes gives 500 KB, while 3145728 bytes
		// gives 3 MB, both passed through Round at two places.
		if ((size / (1024 * 1024)) < 1) {
			returnValue = (float) size / 1024f;
			isKB = true;
		} else
			returnValue = (float) size / (float) (1024 * 1024);

		return ((isKB) ? (Round(returnValue, 2) + " KB")
				: (Round(returnValue, 2) + " MB"));
	}

	/**
	 * Raw byte count behind getFullSize; zero when there is no SmbFile or the first query fails.
	 */
	public double getFullSizeNumber() {
		double size = 0;
		if (smbFile != null) {
			try {
				if (!smbFile.isDirectory())
					size = smbFile.length();
				else
					size = getDirectorySize(smbFile);
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * Sums file lengths through every subfolder. An SMB error stops the loop at that level and
	 * returns what was summed so far, so a partly unreadable tree gives a low total rather than an
	 * error.
	 */
	public double getDirectorySize(SmbFile file) {
		long retVal = 0;
		if (file != null) {
			try {
				if (file.listFiles() != null) {
					for (SmbFile fileInfo : file.listFiles()) {
						if (!fileInfo.isDirectory())
							retVal += fileInfo.length();
						else
							retVal += getDirectorySize(fileInfo);
					}
				}
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}

	public String getFileExtension() {
		// Text after the last dot: "a.tar.gz" gives "gz", a name without dots gives "".
		String[] filenameArray = smbFile.getName().split("\\.");
		return (filenameArray.length > 1 ? filenameArray[filenameArray.length - 1]
				: "");
	}

	private ArrayList<FileEntry> enumerateDevices() {
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		try {
			SmbFile file = new SmbFile("smb://");

			// Get all domains
			SmbFile[] domains = file.listFiles();
			for (int i = 0; i < domains.length; i++) {
				System.out.println(domains[i]);

				// A workgroup that cannot be listed leaves the others' servers in the list.
				try {
					SmbFile[] servers = domains[i].listFiles();
					for (int j = 0; j < servers.length; j++) {
						// add server to list.
						ret.add(new NetworkShareFileEntry(servers[j].getName(),
								servers[j]));
						Log.e("SERVER", servers[j].toString());
					}
				} catch (SmbException e) {
					e.printStackTrace();
				}
			}
		} catch (SmbException e) {
			// If the workgroup listing itself fails, nothing has been collected and the list comes
			// back empty.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private ArrayList<FileEntry> enumerateChildItems() {
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		try {
			if (smbFile.listFiles() != null) {
				for (SmbFile file : smbFile.listFiles()) {
					// Each child gets this entry as its parent, so its own ".." row can point back
					// here.
					ret.add(new NetworkShareFileEntry(file.getName(), file,
							this, file.isDirectory()));
				}
			}
		} catch (SmbException e) {
			e.printStackTrace();
		}
		// Folders sort before files, folders by name ignoring case. Two files compare equal and
		// Collections.sort is stable, so files keep the order the server listed them in.
		Collections.sort(ret, new Comparator<FileEntry>() {
			public int compare(FileEntry s1, FileEntry s2) {
				if ((s1.isDirectory()) && (s2.isDirectory()))
					return s1.getDisplayName().compareToIgnoreCase(
							s2.getDisplayName());
				else {
					Boolean f1 = new Boolean(s1.isDirectory());
					Boolean f2 = new Boolean(s2.isDirectory());
					// true.compareTo(false) is 1, negated to -1, which puts the folder first.
					return f1.compareTo(f2) * -1;
				}
			}
		});
		return ret;
	}

	public SmbFile getSmbFile() {
		return smbFile;
	}

	/**
	 * FILETYPE_NETWORKSHARE_ROOT is the root built by the no-argument constructor,
	 * FILETYPE_NETWORKSHARE_DEVICE is a server, and FILETYPE_NETWORKSHARE_DIRECTORY is a folder on
	 * a share.
	 */
	public ArrayList<FileEntry> listChildes() {
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		if (this.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_ROOT) {
			ret.addAll(enumerateDevices());
		}

		if ((this.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_DEVICE)
				|| (this.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_DIRECTORY)) {
			ret.addAll(enumerateChildItems());
		}

		// An empty listing gets one placeholder row, so the size check below holds for every
		// listing.
		if (ret.size() == 0)
			ret.add(FileManager.createNoItemsFound());

		if ((ret.size() > 0) && (this.getFileType() != FileEntryTypes.FILETYPE_NETWORKSHARE_ROOT)) {
			if (parentSmbFile == null) {
				try {
					if (!smbFile.getParent().equals("smb://")) {
						NetworkShareFileEntry parent = new NetworkShareFileEntry(
								"..", (new SmbFile(smbFile.getParent())));
						ret.add(0, parent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Folder listed directly from a server: ".." reuses the server's own SmbFile.
			if ((parentSmbFile != null)
					&& (parentSmbFile.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_DEVICE)) {
				NetworkShareFileEntry parent = new NetworkShareFileEntry("..",
						parentSmbFile.getSmbFile());
				ret.add(0, parent);
			}

			// The ".." entry is built from the path as a server-typed entry with no parent link, so
			// opening it goes through the branch above.
			if ((parentSmbFile != null)
					&& (parentSmbFile.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_DIRECTORY)) {
				try {
					NetworkShareFileEntry parent = new NetworkShareFileEntry(
							"..", (new SmbFile(smbFile.getParent())));
					ret.add(0, parent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return ret;
	}
}
