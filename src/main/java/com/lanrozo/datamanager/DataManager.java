/*
 * Loads and saves XML data models through the Simple framework and keeps each parsed object in a
 * map keyed by class name plus an optional id. getDataObjectModelById returns the cached object,
 * or parses the named file from FileManager when the key is missing. writeDataObjectModelById can
 * first reparse supplied XML into the cache and then saves the cached object to a file. The other
 * public methods serialize an object to a file or a string, or parse one from a string, without
 * touching the cache.
 */
package com.lanrozo.datamanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

@SuppressWarnings("restriction")
public class DataManager {
	private FileManager fileMgr = null;
	private Serializer persister; 
	/**
	 * Keys are the class name with the category id appended when one exists, e.g. class "x.Y" with
	 * id "7" gives "x.Y7".
	 */
	private HashMap<String, Object> categoryObjectList = new HashMap<String, Object>();
	
	public DataManager(FileManager fileMgr) {
		this.fileMgr = fileMgr;
	}
	
	/**
	 * The serializer is created on first use and reused afterwards; AnnotationStrategy lets
	 * converters declared by annotations on model classes apply.
	 */
	public Serializer getSerializer() {
		if(persister == null) {
			AnnotationStrategy strategy = new AnnotationStrategy();
			persister = new Persister(strategy);
		}
		return persister;
	}
	
	public HashMap<String, Object> getCategoryObjectList(){
		return categoryObjectList;
	}
	
	/**
	 * Stores the value under the bare class name with no id suffix, so only lookups that pass a
	 * null id will find it.
	 */
	public void setCategoryObjectList(Class<?> classType, Object val){
		categoryObjectList.put(classType.getName(), val);
	}
	
	private Object initCategory(InputStream xmlStream, Class<?> classType) {
		Object val = null;
		
	    if(classType == null || xmlStream == null) {
	    	return null;
	    } 
  
	    try {
	    	// The class is instantiated only to get its Class object, so it needs an accessible
	    	// no-argument constructor, otherwise the load fails into the catch.
	    	Class<?> c = classType.newInstance().getClass();
	    	// false turns off strict mode, so XML elements and attributes with no matching field
	    	// are skipped instead of failing the read.
	    	val = getSerializer().read(c, xmlStream, false);
	    	String categoryName = classType.getName();
	    	if(DataObjectModel.class.isInstance(val)) {
	    		// getDeclaredMethod looks only at the requested class itself, not its
	    		// superclasses, so that class must declare getCategoryId. If the method returns
	    		// null, the key stays the bare class name.
	    		Method m = classType.getDeclaredMethod("getCategoryId", new Class[] {});
	    		Object obj =  m.invoke(val, (Object[])null);
	    		if(obj != null) {
	    			categoryName += (String)obj;
	    		}
	    	}
	    	// Replaces any earlier entry under the same key, which is how a forced update takes
	    	// effect.
	    	categoryObjectList.put(categoryName, val);
	    } catch (Exception e) {
	    	/* Exception inside init method. Check tree structure xml file */
	        e.printStackTrace();
	        // Because the put is the last step in the try, any parse or reflection failure returns
	        // null and leaves the cache unchanged.
	        val = null;
	    }  
	    
	    return val;
	}
	
	/**
	 * The object is cached under the id it reports itself, so a caller id that differs from it
	 * misses the cache on every call. On a miss, the file is opened through FileManager with an
	 * "xml" type and parsed. Null comes back for a null class, a file that cannot be opened, or a
	 * failed parse.
	 */
	public Object getDataObjectModelById(String id, Class<?> classType, String filename) {
		Object val =  null;
		if(classType != null) {
			String categoryName = classType.getName();
				if(id != null){
					categoryName += id;
				}
				val =  categoryObjectList.get(categoryName);
				if(val == null) {
					InputStream inputStream = fileMgr.getFileStream(filename, "xml");
					if(inputStream != null) {
						try {
							val = initCategory(inputStream, classType);
						} finally {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}	
		}
		return val;
	}
	
	/**
	 * When the key has no cached object, or forceUpdate is true, non-empty xmlstream bytes are
	 * first parsed into the cache. The cached object is then written to filename. If there is no
	 * cached object and no usable bytes, nothing is written, and errors are printed rather than
	 * reported to the caller.
	 */
	public void writeDataObjectModelById(String id, Class<?> classType, String filename, byte[] xmlstream, boolean forceUpdate) {
		
		OutputStreamWriter writer = null;
		String categoryName = null;
		
		if(classType == null) return;
		
		try {
			 categoryName = classType.getName();
			if(id != null)
				categoryName += id;
		
		  	Object val =  categoryObjectList.get(categoryName);
		  	if(val == null || forceUpdate == true) {
		  		if(xmlstream != null && xmlstream.length != 0) {
		  			initCategory(new ByteArrayInputStream(xmlstream), classType);
					// The object is looked up again by the caller's key, so the one saved is the
					// newly parsed object only when its own id matches that key.
					val =  categoryObjectList.get(categoryName);
		  		}
		  	}
		  	 
		  	if(val == null)
		  		return;
	
	        OutputStream outputStream;
		    Serializer serializer = getSerializer();

		    outputStream = fileMgr.getFileStreamtoWrite(filename);
		    if(outputStream != null) {
		    	// The writer encodes with the platform default charset.
		    	writer = new OutputStreamWriter(outputStream);
		    	serializer.write(val, writer);
		    	writer.flush();
		    }

		}catch (Exception e) {
		    e.printStackTrace();
		} finally {
			if(writer != null) {
				try {
					// Closing the writer also closes the file stream it wraps.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns true when val is null or no stream could be opened, and false only when
	 * serialization throws.
	 */
	public boolean overWriteDataObjectModelStream(Object val, String filename) {
		OutputStreamWriter writer = null;	
		OutputStream outputStream = null;
		
		if(val == null)
			return true;
		
		try {
	        OutputStream dmStream;
		    Serializer serializer = getSerializer();

		    dmStream = fileMgr.getFileStreamtoWrite(filename);
		    if(dmStream != null) {
		    	outputStream = dmStream;
		    	writer = new OutputStreamWriter(outputStream);
		    	serializer.write(val, writer);
		    	writer.flush();
		    }
		    
		}catch (Exception e) {
		    e.printStackTrace();
		    return false;
		} finally {
			if(writer != null) {
				try {
					writer.close();
					if(outputStream != null) 
						outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Serializes val to a string and, when filename is given, serializes it a second time into
	 * that file. Null comes back for a null val or for any error, even if the string part already
	 * succeeded.
	 */
	public String getObjectModelasStream(Object val, String filename) {
		OutputStreamWriter writer = null;
		OutputStreamWriter fileWriter = null;
		
		if(val == null)
			return null;
		
		try {
	    Serializer serializer = getSerializer();
	    ByteArrayOutputStream os=new ByteArrayOutputStream();
	     writer = new OutputStreamWriter(os);
	    	serializer.write(val, writer);
	    	writer.flush();
		    if(filename != null){
		    	OutputStream dmCoacStream = fileMgr.getFileStreamtoWrite(filename);
		    	// A null stream from FileManager makes this constructor throw, so control goes to
		    	// the catch and the method returns null.
		    	fileWriter = new OutputStreamWriter(dmCoacStream);
		    	serializer.write(val, fileWriter);
		    	fileWriter.flush();
		    }
			
			// Decodes with the platform default charset, the same one the writer used to encode.
			return os.toString();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return null;	
	}
	
	/**
	 * Parses XML text into a new classType instance with strict mode off. Unlike initCategory, the
	 * result is not cached, and any failure returns null.
	 */
	public Object getObjectModelFromStream(String modelxml, Class<?> classType) {
		Object val = null;
	    if(modelxml == null || classType == null) {
	    	return null;
	    } 
  
	    Serializer serializer = null;
	    
	    try {
			serializer = getSerializer();
		    StringReader stringReader=new StringReader(modelxml);               
	    	Class<?> c = classType.newInstance().getClass();
	    	val = serializer.read(c, stringReader, false);
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	    
	    return val;
	}
	
}
