package pl.com.obtalor.jpalio.portal.patches.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Class contains functions that help to create XML file
 * from set of objects.
 * 
 *
 */
class PackageUtils {

	/**
	 * Formats object value to string.
	 * @param value value to be formatted
	 * @return formatted object
	 */
	public static String format(String value) {
		return value;
	}
	
	/**
	 * Formats object value to string.
	 * @param value value to be formatted
	 * @return formatted object
	 */
	public static String format(Date value) {
		// Dates are written as epoch milliseconds, so one second after the epoch becomes "1000". A
		// null date stays null, and exportField then writes an empty element.
		return (value==null ? null : String.valueOf(value.getTime()));
	}

	/**
	 * Formats object value to string.
	 * @param value value to be formatted
	 * @return formatted object
	 */
	public static String format(boolean value) {
		return value ? "yes" : "no";
	}
	
	/**
	 * Formats object value to string.
	 * @param value value to be formatted
	 * @return formatted object
	 */
	public static String format(Number value) {
		return value==null ? null : value.toString();
	}

	static void exportField( Writer writer, String slot, String value ) throws IOException {
		// Null and empty values both produce a self-closing element, so the output does not tell
		// them apart.
		if ( value==null || value.length()==0 )
			writer.write("      <"+slot+"/>\n");
		else
			writer.write("      <"+slot+">"+toXML(value)+"</"+slot+">\n");
	}
	
	static String toXML(String value) {
		// This returns the input unchanged when none of the checked characters occur. Below, only
		// <, > and & are replaced and every other character is copied as is.
		if ( 		value.indexOf('\n')==-1
				&&	value.indexOf('>')==-1
				&&	value.indexOf('<')==-1
				&&	value.indexOf('\"')==-1
				&&	value.indexOf('&')==-1	)
			return value;
		
		int len=value.length();
		StringBuffer buf=new StringBuffer(len);
		for ( int i=0; i<len; ++i ) {
			char c=value.charAt(i);
			switch ( c ) {
				case '<':	buf.append("&lt;");		break;
				case '>':	buf.append("&gt;");		break;
				case '&':	buf.append("&amp;");	break;
				default:	buf.append(c);			break;
			}
		}
		return buf.toString();
	}
	
	public static void writeToFile( File file, String text ) throws IOException {
		// An existing file is left as it is and the new text is not written. The byte[] overload
		// below always overwrites.
		if ( file.exists() ) {
			return;
		}
		
		file.getParentFile().mkdirs();
		
		FileOutputStream fos=new FileOutputStream(file);
		try {
			OutputStreamWriter writer=new OutputStreamWriter(fos,"UTF-8");
			try {
				// Null text produces an empty file.
				writer.write(text!=null ? text : "");
				writer.flush();
			}
			finally {
				writer.close();
			}
			fos.flush();
		}
		finally {
			fos.close();
		}
	}
	
	public static void writeToFile( File file, byte[] bytes ) throws IOException {
		file.getParentFile().mkdirs();
		
		FileOutputStream fos=new FileOutputStream(file);
		try {
			fos.write(bytes!=null ? bytes : new byte[0]);
			fos.flush();
		}
		finally {
			fos.close();
		}
	}
	
	/**
	 * Returns null when there is no dot, when the name starts or ends with the dot, or when the
	 * extension is longer than four characters. "a.jpeg" gives "jpeg", while "a.jpegx" and
	 * ".bashrc" give null.
	 */
	public static String getFileExtension( String fileName ) {
		if ( fileName==null || fileName.length()==0 )
			return null;
		
		int length=fileName.length();
		int dot=fileName.lastIndexOf('.');
		if ( dot==-1 )
			return null;
		if ( dot==0 )
			return null;
		if ( dot<length-5 )
			return null;
		if ( dot==length-1 )
			return null;
		
		return fileName.substring(dot+1);
	}
}
