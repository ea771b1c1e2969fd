/*
 * Classifies a file by its extension and then picks a drawable icon for that class, for use when
 * showing files. getFileTypeByExtension compares the extension, ignoring case, against a fixed
 * if/else chain and returns one of the string constants, or GENERAL_NONE when nothing matches.
 * getIconResourceIdByFileType takes such a constant, compares it exactly, and returns an
 * R.drawable id, with the general_none icon for anything unrecognised. Both methods are static and
 * share no state, so the string constants are the only link between them. A new type therefore
 * needs a constant, a branch in the extension chain and a branch in the icon chain.
 */
package com.solletro.efm.Business;

import com.solletro.efm.R;

public class FileMimeType {

	/**
	 * Every constant's value is the same text as its name, and the icon method matches on that
	 * exact text. Text and source types: "text", "txt" and "conf" all share TXT_TXT, while "log"
	 * has its own TXT_LOG.
	 */
	public static final String TXT_C = "TXT_C"; 
	public static final String TXT_CPP = "TXT_CPP";  
	public static final String TXT_H = "TXT_H"; 
	public static final String TXT_JAVA = "TXT_JAVA"; 
	public static final String TXT_PHP = "TXT_PHP"; 
	public static final String TXT_PY = "TXT_PY";  
	public static final String TXT_TXT = "TXT_TXT"; 
	public static final String TXT_XML = "TXT_XML"; 
	public static final String TXT_CSV = "TXT_CSV";
	public static final String TXT_CSS = "TXT_CSS";
	public static final String TXT_LOG = "TXT_LOG";
	
	/**
	 * Both "html" and "htm" map to WEB_HTML, but the icon chain has no branch for it, so it gets
	 * the general_none icon.
	 */
	public static final String WEB_HTML = "WEB_HTML";
	
	/**
	 * Audio: mod, s3m, stm, voc, xi, pls and m3u have no constant of their own and all become
	 * AUDIO_GENERAL, which has its own general audio icon.
	 */
	public static final String AUDIO_AC3 = "AUDIO_AC3";  
	public static final String AUDIO_AIFF = "AUDIO_AIFF"; 
	public static final String AUDIO_MP3 = "AUDIO_MP3";
	public static final String AUDIO_WAV = "AUDIO_WAV";
	public static final String AUDIO_WPL = "AUDIO_WPL";
	public static final String AUDIO_AU  = "AUDIO_AU";
	public static final String AUDIO_MID = "AUDIO_MID";
	public static final String AUDIO_CUE = "AUDIO_CUE";
	public static final String AUDIO_WMA = "AUDIO_WMA";
	public static final String AUDIO_M4A = "AUDIO_M4A";
	public static final String AUDIO_GENERAL = "AUDIO_GENERAL";
	
	/**
	 * Archives: only cab, zip and rar get their own constants; arj, bz2, cbz, gz, lha, lhz, par,
	 * rpm, tar and tgz become COMPRESSED_GENERAL.
	 */
	public static final String COMPRESSED_GENERAL = "COMPRESSED_GENERAL"; 
	public static final String COMPRESSED_RAR = "COMPRESSED_RAR"; 
	public static final String COMPRESSED_CAB = "COMPRESSED_CAB"; 
	public static final String COMPRESSED_ZIP = "COMPRESSED_ZIP";  
	
	/**
	 * Images: "jpg" and "jpeg" both give IMAGE_JPG, and dwg and emf are grouped with the images.
	 */
	public static final String IMAGE_BMP = "IMAGE_BMP";  
	public static final String IMAGE_GIF = "IMAGE_GIF"; 
	public static final String IMAGE_JPG = "IMAGE_JPG";  
	public static final String IMAGE_PNG = "IMAGE_PNG";  
	public static final String IMAGE_PSD = "IMAGE_PSD"; 
	public static final String IMAGE_TIFF ="IMAGE_TIFF"; 
	public static final String IMAGE_DWG ="IMAGE_DWG"; 
	public static final String IMAGE_EMF ="IMAGE_EMF";
	
	/**
	 * Video: avi, mkv, ts, 3gp, mp2, mpv2, mpa and mpe become VIDEO_GENERAL; "mpg" and "mpeg"
	 * share VIDEO_MPEG.
	 */
	public static final String VIDEO_GENERAL = "VIDEO_GENERAL";  
	public static final String VIDEO_MPEG = "VIDEO_MPEG"; 
	public static final String VIDEO_MP4 = "VIDEO_MP4"; 
	public static final String VIDEO_QT = "VIDEO_QT"; 
	public static final String VIDEO_MMM = "VIDEO_MMM"; 
	public static final String VIDEO_MP2V = "VIDEO_MP2V"; 
	public static final String VIDEO_VCR = "VIDEO_VCR"; 
	public static final String VIDEO_VOB = "VIDEO_VOB"; 
	public static final String VIDEO_WMV = "VIDEO_WMV"; 
	
	/**
	 * GENERAL_NONE is the result for an empty or unmatched extension and has its own icon;
	 * GENERAL_SYSTEM covers bin, sh, cmd, bat, exe, dll and so.
	 */
	public static final String GENERAL_ISO = "GENERAL_ISO";  
	public static final String GENERAL_NONE = "GENERAL_NONE"; 
	public static final String GENERAL_SYSTEM = "GENERAL_SYSTEM";
	public static final String GENERAL_ADE = "GENERAL_ADE";
	public static final String GENERAL_ACE = "GENERAL_ACE";
	public static final String GENERAL_ADP = "GENERAL_ADP";
	public static final String GENERAL_DAT = "GENERAL_DAT";
	public static final String GENERAL_DCR = "GENERAL_DCR";
	public static final String GENERAL_APK = "GENERAL_APK";
	
	/**
	 * Document types: "xlsm" shares WORD_XLS with "xls", so it also shows the xls icon.
	 */
	public static final String WORD_DOC = "WORD_DOC";
	public static final String WORD_DOCX = "WORD_DOCX";
	public static final String WORD_XLS = "WORD_XLS";
	public static final String WORD_XLSX = "WORD_XLSX";
	public static final String WORD_PDF = "WORD_PDF";
	public static final String WORD_PPT = "WORD_PPT";
	public static final String WORD_PPTX = "WORD_PPTX";
	public static final String WORD_RTF = "WORD_RTF";
	
	/**
	 * Expects the extension without its dot. Matching is exact apart from case, so "JPG" gives
	 * IMAGE_JPG, but ".jpg" or " jpg" match nothing and give GENERAL_NONE. A null argument throws
	 * NullPointerException at the first equals call.
	 */
	public static String getFileTypeByExtension(String extension){
		
		// Kept when no branch matches; for example "xyz" falls through the whole chain and returns
		// GENERAL_NONE.
		String fileType = GENERAL_NONE;
		
		// An empty extension returns at once, with the same value the fall-through would give.
		if(extension.equals("")){
			return GENERAL_NONE ;
		}
		
		// The chain stops at its first match, so for any extension only the highest branch that
		// tests it decides the result.
		if(extension.equalsIgnoreCase("ac3")){
			fileType =  AUDIO_AC3;
		}
		else if(extension.equalsIgnoreCase("aiff")){
			fileType =  AUDIO_AIFF;
		}
		else if(extension.equalsIgnoreCase("midi")){
			fileType =  AUDIO_MID;
		}
		else if(extension.equalsIgnoreCase("mod")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("mp3")){
			fileType =  AUDIO_MP3;
		}
		else if(extension.equalsIgnoreCase("s3m")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("stm")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("voc")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("wav")){
			fileType =  AUDIO_WAV;
		}
		else if(extension.equalsIgnoreCase("xi")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("wma")){
			fileType =  AUDIO_WMA;
		}
		else if(extension.equalsIgnoreCase("wpl")){
			fileType =  AUDIO_WPL;
		}
		else if(extension.equalsIgnoreCase("cue")){
			fileType =  AUDIO_CUE;
		}
		else if(extension.equalsIgnoreCase("mid")){
			fileType =  AUDIO_MID;
		}
		else if(extension.equalsIgnoreCase("m4a")){
			fileType =  AUDIO_M4A;
		}
		else if(extension.equalsIgnoreCase("wma")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("pls")){
			fileType =  AUDIO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("m3u")){
			fileType =  AUDIO_GENERAL;
		}
		
		else if(extension.equalsIgnoreCase("arj")){
			fileType = COMPRESSED_GENERAL;
		}				
		else if(extension.equalsIgnoreCase("bz2")){
			fileType = COMPRESSED_GENERAL;
		}				
		else if(extension.equalsIgnoreCase("cbz")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("gz")){
			fileType = COMPRESSED_GENERAL;
		}						
		else if(extension.equalsIgnoreCase("lha")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("lhz")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("par")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("rar")){
			fileType = COMPRESSED_RAR;
		}	 
		else if(extension.equalsIgnoreCase("rpm")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("tar")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("tgz")){
			fileType = COMPRESSED_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("cab")){
			fileType = COMPRESSED_CAB;
		}	
		else if(extension.equalsIgnoreCase("zip")){
			fileType = COMPRESSED_ZIP;
		}	
		
		else if(extension.equalsIgnoreCase("bmp")){
			fileType = IMAGE_BMP;
		}
		else if(extension.equalsIgnoreCase("gif")){
			fileType = IMAGE_GIF;
		}
		else if(extension.equalsIgnoreCase("jpg")){
			fileType = IMAGE_JPG;
		}
		else if(extension.equalsIgnoreCase("jpeg")){
			fileType = IMAGE_JPG;
		}
		else if(extension.equalsIgnoreCase("png")){
			fileType = IMAGE_PNG;
		}
		else if(extension.equalsIgnoreCase("psd")){
			fileType = IMAGE_PSD;
		}
		else if(extension.equalsIgnoreCase("tiff")){
			fileType = IMAGE_TIFF;
		}
		
		else if(extension.equalsIgnoreCase("qt")){
			fileType = VIDEO_QT;
		}	
		else if(extension.equalsIgnoreCase("avi")){
			fileType = VIDEO_GENERAL;
		}	
		else if(extension.equalsIgnoreCase("mpg")){
			fileType = VIDEO_MPEG;
		}
		else if(extension.equalsIgnoreCase("mpeg")){
			fileType = VIDEO_MPEG;
		}
		else if(extension.equalsIgnoreCase("mp4")){
			fileType = VIDEO_MP4;
		}
		else if(extension.equalsIgnoreCase("mkv")){
			fileType = VIDEO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("ts")){
			fileType = VIDEO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("3gp")){
			fileType = VIDEO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("mov")){
			fileType = VIDEO_QT;
		}
		else if(extension.equalsIgnoreCase("mp2")){
			fileType = VIDEO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("mpv2")){
			fileType = VIDEO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("mpa")){
			fileType = VIDEO_GENERAL;
		}
		else if(extension.equalsIgnoreCase("mpe")){
			fileType = VIDEO_GENERAL;
		}
		
		else if(extension.equalsIgnoreCase("bin")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("sh")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("iso")){
			fileType = GENERAL_ISO;
		}
		else if(extension.equalsIgnoreCase("sh")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("cmd")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("bat")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("exe")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("dll")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("so")){
			fileType = GENERAL_SYSTEM;
		}
		else if(extension.equalsIgnoreCase("apk")){
			fileType = GENERAL_APK;
		}
		else if(extension.equalsIgnoreCase("html")){
			fileType = WEB_HTML;
		}
		else if(extension.equalsIgnoreCase("htm")){
			fileType = WEB_HTML;
		}
		
		
		
		else if(extension.equalsIgnoreCase("doc")){
			fileType = WORD_DOC;
		}
		else if(extension.equalsIgnoreCase("docx")){
			fileType = WORD_DOCX;
		}
		else if(extension.equalsIgnoreCase("rtf")){
			fileType = WORD_RTF;
		}
		else if(extension.equalsIgnoreCase("pdf")){
			fileType = WORD_PDF;
		}
		else if(extension.equalsIgnoreCase("xls")){
			fileType = WORD_XLS;
		}
		else if(extension.equalsIgnoreCase("xlsx")){
			fileType = WORD_XLSX;
		}
		else if(extension.equalsIgnoreCase("xlsm")){
			fileType = WORD_XLS;
		}
		
		else if(extension.equalsIgnoreCase("c")){
			fileType = TXT_C;
		}
		else if(extension.equalsIgnoreCase("cpp")){
			fileType = TXT_CPP;
		}
		else if(extension.equalsIgnoreCase("h")){
			fileType = TXT_H;
		}
		else if(extension.equalsIgnoreCase("java")){
			fileType = TXT_JAVA;
		}
		else if(extension.equalsIgnoreCase("php")){
			fileType = TXT_PHP;
		}
		else if(extension.equalsIgnoreCase("py")){
			fileType = TXT_PY;
		}
		else if(extension.equalsIgnoreCase("text")){
			fileType = TXT_TXT;
		}
		else if(extension.equalsIgnoreCase("txt")){
			fileType = TXT_TXT;
		}
		else if(extension.equalsIgnoreCase("conf")){
			fileType = TXT_TXT;
		}
		else if(extension.equalsIgnoreCase("xml")){
			fileType = TXT_XML;
		}
		else if(extension.equalsIgnoreCase("csv")){
			fileType = TXT_CSV;
		}
		else if(extension.equalsIgnoreCase("css")){
			fileType = TXT_CSS;
		}
		
		else if(extension.equalsIgnoreCase("ace")){
			fileType = GENERAL_ACE;
		}
		
		else if(extension.equalsIgnoreCase("ade")){
			fileType = GENERAL_ADE;
		}
		
		else if(extension.equalsIgnoreCase("adp")){
			fileType = GENERAL_ADP;
		}
		
		else if(extension.equalsIgnoreCase("au")){
			fileType = AUDIO_AU;
		}
		
		else if(extension.equalsIgnoreCase("dat")){
			fileType = GENERAL_DAT;
		}
		
		else if(extension.equalsIgnoreCase("dcr")){
			fileType = GENERAL_DCR;
		}
		
		else if(extension.equalsIgnoreCase("log")){
			fileType = TXT_LOG;
		}		
		
		else if(extension.equalsIgnoreCase("mmm")){
			fileType = VIDEO_MMM;
		}
		
		else if(extension.equalsIgnoreCase("mp2v")){
			fileType = VIDEO_MP2V;
		}
		
		else if(extension.equalsIgnoreCase("ppt")){
			fileType = WORD_PPT;
		}
		
		else if(extension.equalsIgnoreCase("pptx")){
			fileType = WORD_PPTX;
		}
		
		else if(extension.equalsIgnoreCase("vcr")){
			fileType = VIDEO_VCR;
		}
		
		else if(extension.equalsIgnoreCase("vob")){
			fileType = VIDEO_VOB;
		}
		
		else if(extension.equalsIgnoreCase("wmv")){
			fileType = VIDEO_WMV;
		}
		
		else if(extension.equalsIgnoreCase("dwg")){
			fileType = IMAGE_DWG;
		}
		
		else if(extension.equalsIgnoreCase("emf")){
			fileType = IMAGE_EMF;
		}
		
		else if(extension.equalsIgnoreCase("rtf")){
			fileType = WORD_RTF;
		}
		
		// Always one of the constants above, never null.
		return fileType;
	}
	
	
	/**
	 * Expects a value returned by getFileTypeByExtension. The comparison is case-sensitive equals,
	 * so "image_png" in lower case falls to the final else and gets the general_none icon. A null
	 * argument throws NullPointerException at the first equals.
	 */
	public static int getIconResourceIdByFileType(String fileType){
		
		int iconId = R.drawable.filetype_compressed_general;
			
		if(fileType.equals(AUDIO_AC3)){
			iconId = R.drawable.filetype_audio_ac3;
		}
		else if(fileType.equals(AUDIO_AIFF)){
			iconId = R.drawable.filetype_audio_aiff;  
		}
		else if(fileType.equals(AUDIO_MP3)){
			iconId = R.drawable.filetype_audio_mp3;  
		}
		else if(fileType.equals(AUDIO_WAV)){
			iconId = R.drawable.filetype_audio_wav;  
		}
		else if(fileType.equals(AUDIO_AU)){
			iconId = R.drawable.filetype_audio_au;  
		}
		else if(fileType.equals(AUDIO_WMA)){
			iconId = R.drawable.filetype_audio_wma;
		}
		else if(fileType.equals(AUDIO_WPL)){
			iconId = R.drawable.filetype_audio_wpl;
		}
		else if(fileType.equals(AUDIO_CUE)){
			iconId = R.drawable.filetype_audio_cue;
		}
		else if(fileType.equals(AUDIO_MID)){
			iconId = R.drawable.filetype_audio_mid;
		}
		else if(fileType.equals(AUDIO_M4A)){
			iconId = R.drawable.filetype_audio_m4a;
		}
		else if(fileType.equals(AUDIO_GENERAL)){
			iconId = R.drawable.filetype_audio_general;
		}
		
		
		else if(fileType.equals(COMPRESSED_RAR)){
			iconId = R.drawable.filetype_compressed_general;  
		}
		else if(fileType.equals(COMPRESSED_CAB)){
			iconId = R.drawable.filetype_compressed_cab; 
		}
		else if(fileType.equals(COMPRESSED_ZIP)){
			iconId = R.drawable.filetype_compressed_zip;
		}

		else if(fileType.equals(COMPRESSED_GENERAL)){
			iconId = R.drawable.filetype_compressed_general;
		}
		
		else if(fileType.equals(VIDEO_GENERAL)){
			iconId = R.drawable.filetype_video_general;
		}
		
		else if(fileType.equals(VIDEO_QT)){
			iconId = R.drawable.filetype_video_mov;
		}
		
		else if(fileType.equals(VIDEO_MMM)){
			iconId = R.drawable.filetype_video_mmm;
		}
		
		else if(fileType.equals(VIDEO_MP2V)){
			iconId = R.drawable.filetype_video_mp2v;
		}
		
		else if(fileType.equals(VIDEO_MP4)){
			iconId = R.drawable.filetype_video_mp4;
		}
		
		else if(fileType.equals(VIDEO_MPEG)){
			iconId = R.drawable.filetype_video_mpeg;
		}
		
		else if(fileType.equals(VIDEO_VCR)){
			iconId = R.drawable.filetype_video_vcr;
		}
		
		else if(fileType.equals(VIDEO_VOB)){
			iconId = R.drawable.filetype_video_vob;
		}
		
		else if(fileType.equals(VIDEO_WMV)){
			iconId = R.drawable.filetype_video_wmv;
		}
		
		else if(fileType.equals(IMAGE_BMP)){
			iconId = R.drawable.filetype_image_bmp; 
		}
		else if(fileType.equals(IMAGE_GIF)){
			iconId = R.drawable.filetype_image_gif; 
		}
		else if(fileType.equals(IMAGE_JPG)){
			iconId = R.drawable.filetype_image_jpg; 
		}
		else if(fileType.equals(IMAGE_PNG)){
			iconId = R.drawable.filetype_image_png; 
		}
		else if(fileType.equals(IMAGE_PSD)){
			iconId = R.drawable.filetype_image_psd;
		}
		else if(fileType.equals(IMAGE_TIFF)){
			iconId = R.drawable.filetype_image_tiff;
		}
		
		else if(fileType.equals(IMAGE_DWG)){
			iconId = R.drawable.filetype_image_dwg;
		}
		
		else if(fileType.equals(IMAGE_EMF)){
			iconId = R.drawable.filetype_image_emf;
		}
		else if(fileType.equals(GENERAL_ISO)){
			iconId = R.drawable.filetype_general_iso;
		}
		else if(fileType.equals(GENERAL_NONE)){
			iconId = R.drawable.filetype_general_none;
		}
		else if(fileType.equals(GENERAL_SYSTEM)){
			iconId = R.drawable.filetype_general_system;
		}
		
		else if(fileType.equals(GENERAL_ACE)){
			iconId = R.drawable.filetype_general_ace;
		}
		else if(fileType.equals(GENERAL_ADE)){
			iconId = R.drawable.filetype_general_ade;
		}
		
		else if(fileType.equals(GENERAL_ADP)){
			iconId = R.drawable.filetype_general_adp;
		}
		
		else if(fileType.equals(GENERAL_DAT)){
			iconId = R.drawable.filetype_general_dat;
		}
		
		else if(fileType.equals(GENERAL_DCR)){
			iconId = R.drawable.filetype_general_dcr;
		}
		
		else if(fileType.equals(WORD_DOC)){
			iconId = R.drawable.filetype_word_doc;
		}
		else if(fileType.equals(WORD_DOCX)){
			iconId = R.drawable.filetype_word_docx;
		}
		else if(fileType.equals(WORD_PDF)){
			iconId = R.drawable.filetype_word_pdf;
		}
		else if(fileType.equals(WORD_XLS)){
			iconId = R.drawable.filetype_word_xls;
		}
		else if(fileType.equals(WORD_XLSX)){
			iconId = R.drawable.filetype_word_xlsx;
		}
		else if(fileType.equals(WORD_PPT)){
			iconId = R.drawable.filetype_word_ppt;
		}
		else if(fileType.equals(WORD_PPTX)){
			iconId = R.drawable.filetype_word_pptx;
		}
		
		else if(fileType.equals(WORD_RTF)){
			iconId = R.drawable.filetype_word_rtf;
		}
		else if(fileType.equals(TXT_C)){
			iconId = R.drawable.filetype_txt_c ; 
		}
		else if(fileType.equals(TXT_CPP)){
			iconId = R.drawable.filetype_txt_cpp;  
		}
		else if(fileType.equals(TXT_H)){
			iconId = R.drawable.filetype_txt_h; 
		}
		else if(fileType.equals(TXT_JAVA)){
			iconId = R.drawable.filetype_txt_java; 
		}
		else if(fileType.equals(TXT_PHP)){
			iconId = R.drawable.filetype_txt_php; 
		}
		else if(fileType.equals(TXT_PY)){
			iconId = R.drawable.filetype_txt_py;  
		}
		else if(fileType.equals(TXT_TXT)){
			iconId = R.drawable.filetype_txt_txt; 
		}
		else if(fileType.equals(TXT_CSS)){
			iconId = R.drawable.filetype_txt_css;
		}
		else if(fileType.equals(TXT_CSV)){
			iconId = R.drawable.filetype_txt_csv;
		}
		else if(fileType.equals(TXT_LOG)){
			iconId = R.drawable.filetype_txt_log;
		}
		
		else if(fileType.equals(TXT_XML)){
			iconId = R.drawable.filetype_txt_xml; 
		}
		
		else if(fileType.equals(GENERAL_APK)){
			iconId = R.drawable.filetype_general_apk;
		}
	
		else{
			iconId = R.drawable.filetype_general_none;
		}
		
		// An R.drawable id from this chain, ready to set on an image view.
		return iconId;
	} 
	

}
