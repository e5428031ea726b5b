/*
 * Stores and reads app files in one cache location picked once at construction: the app's cache
 * folder on external storage when it is mounted, otherwise the internal files directory, and that
 * only if the /data partition's total size exceeds 1000 MB. Image-type files go into an
 * "iruleimages" subfolder and every other type goes straight into the base folder. A
 * ConcurrentHashMap maps each lower-cased file name to its file Uri; saving, existence checks,
 * reads that find the file and write-stream requests add to it. Readers check the map first and
 * fall back to the disk path, and deleteFile can only delete names already in the map.
 */
package com.lanrozo.datamanager;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.lanrozo.GlobalApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;

public class FileManager {
	
	/**
	 * Type strings are compared ignoring case; saveFile treats any type other than image like xml,
	 * while isFileExist returns false for other types unless the name is already mapped.
	 */
	static final String FILE_TYPE_IMAGE = "image";
	static final String FILE_TYPE_XML = "xml";
	
	/**
	 * Keys are lower-cased names, so "A.png" and "a.png" share one entry; most callers keep the
	 * first Uri stored rather than replacing it.
	 */
	private ConcurrentHashMap<String,Uri>fileList = null;
	/**
	 * Set only in the constructor, so a card mounted or removed later is not noticed until a new
	 * instance is built.
	 */
	private boolean isSDAvailable = false;
	private boolean isInternalMediaisEnough = false;
	
	public FileManager(){
		fileList = new ConcurrentHashMap<String, Uri>();
		isSDAvailable = isSDAvailable();
		isInternalMediaisEnough = testInternalMediaStorageEnough();
	}
	
	/**
	 * This method will write the byte data into the main/internal file with file name given
	 */
	synchronized boolean saveFile(byte[] data,String fileName,String fileType){
		Uri fileUri = null;
		File saveFile = null;
		FileOutputStream outfile = null;
		try{
			// A null name or type leaves saveFile null, so fileUri stays null and the method
			// returns false below.
			if(fileName!=null&&fileType!=null){
				if(fileType.equalsIgnoreCase(FILE_TYPE_IMAGE)){
					if(isSDAvailable){
						File path = Environment.getExternalStorageDirectory();
						// Path is <external>/Android/data/<package>/cache/iruleimages/<fileName>.
						File dir = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"+File.separator+"iruleimages");
						// The result of mkdirs is ignored; if the folder can't be made,
						// createNewFile throws and the catch returns false.
						dir.mkdirs();
						saveFile = new File(dir.getAbsolutePath()+File.separator+fileName);
					}else{
						if(isInternalMediaisEnough){
							String path = GlobalApplication.getApplication().getFilesDir().getAbsolutePath();
							File dir = new File(path+File.separator+"iruleimages");
							dir.mkdirs();
							saveFile = new File(dir.getAbsolutePath()+File.separator+fileName);
						}else{
							return false;
						}
					}
				}else{
					if(isSDAvailable){
						File path = Environment.getExternalStorageDirectory();
						File dir = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache");
						dir.mkdirs();
						saveFile = new File(dir.getAbsolutePath()+File.separator+fileName);
					}else{
						if(isInternalMediaisEnough){
							String path = GlobalApplication.getApplication().getFilesDir().getAbsolutePath();
							saveFile = new File(path+File.separator+fileName);
						}else{
							return false;
						}
					}
				}
			}
			if(saveFile!=null){
				if(!saveFile.exists()){
					saveFile.createNewFile();
				}
				fileUri = Uri.fromFile(saveFile);
			}
			if(fileUri==null){
				return false;
			}
			// Opening a FileOutputStream truncates the file, so a shorter new payload leaves no
			// old bytes behind.
			outfile = new FileOutputStream(saveFile);
			FileChannel fc = outfile.getChannel();
			fc.write(ByteBuffer.wrap(data));
			// An image and an xml file with the same name map to different paths but one key, so
			// whichever is saved first keeps the entry.
			if(!fileList.containsKey(fileName.toLowerCase())){
				fileList.put(fileName.toLowerCase(), fileUri);
			}
			return true;
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
			return false;
		}catch(UnsupportedEncodingException ue){
			ue.printStackTrace();
			return false;
		}catch(IOException ie){
			ie.printStackTrace();
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			// Closing the stream also closes the channel obtained from it.
			if(outfile!=null){
				try {
					outfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * After saving file only one instance of fileUri is maintaining on the maplist..
	 * this method will return whether the name is there or not in the maplist.
	 * if there is no key in the maplist it will check on the cache directory.
	 */
	public synchronized boolean isFileExist(String fileName,String fileType){
		File saveFile = null;
		Uri fileUri = null;
		if(fileName!=null&&fileType!=null){
			// A map hit returns true without checking that the file still exists or is non-empty.
			if(fileList.containsKey(fileName.toLowerCase())){
				return true;
			}else{
				if(fileType.equalsIgnoreCase(FILE_TYPE_IMAGE)){
					if(isSDAvailable){
						File path = Environment.getExternalStorageDirectory();
						saveFile = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"+File.separator+"iruleimages"+File.separator+fileName);
						if(saveFile.exists()){
							// Zero-length files count as absent and are not added to the map.
							if(saveFile.length()!=0){
								fileUri = Uri.fromFile(saveFile);
								fileList.put(fileName.toLowerCase(), fileUri);
								return true;
							}
						}
					}else{
						if(isInternalMediaisEnough){
							String path = GlobalApplication.getApplication().getFilesDir().getAbsolutePath();
							File dir = new File(path+File.separator+"iruleimages");
							saveFile = new File(dir.getAbsolutePath()+File.separator+fileName);
							if(saveFile.exists()){
								if(saveFile.length()!=0){
									fileUri = Uri.fromFile(saveFile);
									fileList.put(fileName.toLowerCase(), fileUri);
									return true;
								}
							}
						}
					}
				}
				// A separate if rather than else-if; since a type can't equal both strings, at
				// most one branch runs and unknown types fall through to false.
				if(fileType.equalsIgnoreCase(FILE_TYPE_XML)){
					if(isSDAvailable){
						File path = Environment.getExternalStorageDirectory();
						saveFile = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"+File.separator+fileName);
						if(saveFile.exists()){
							if(saveFile.length()!=0){
								fileUri = Uri.fromFile(saveFile);
								fileList.put(fileName.toLowerCase(), fileUri);
								return true;
							}
						}
					}else{
						if(isInternalMediaisEnough){
							String path = GlobalApplication.getApplication().getFilesDir().getAbsolutePath();
							saveFile = new File(path+File.separator+fileName);
							if(saveFile.exists()){
								if(saveFile.length()!=0){
									fileUri = Uri.fromFile(saveFile);
									fileList.put(fileName.toLowerCase(), fileUri);
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Deletes the Existing particular file
	 */
	public synchronized boolean deleteFile(String fileName) {
		boolean deleteStatus = false;
		// A file on disk whose name was never saved or looked up is not in the map, so it is not
		// deleted and false is returned.
		if(fileName!=null&&fileList.containsKey(fileName.toLowerCase())){
			try {
				File fileStatus = new File(fileList.get(fileName.toLowerCase()).getPath());
				deleteStatus = fileStatus.delete();
				// The entry is removed even when the delete returned false.
				fileList.remove(fileName.toLowerCase());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deleteStatus;
	}
	
	
	/**
	 * This method will check for the SD card availability.  If SD found returns true else it will return false.
	 */
	private boolean isSDAvailable() {
		String state = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount yields false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    return true;
		} else {
		    return false;
		}
	}
	
	
	
	/**
	 * Passing null file name returns a null InputStream.  Otherwise will load the required file from the local maplist or from the main/internal/sd card storage.
	 */
	public InputStream getFileStream(String fileName,String fileType){
		if(fileName!=null){
			// Lookup uses the lower-cased name, but the disk fallback builds the path from the
			// name exactly as given.
			Uri fileUri = fileList.get(fileName.toLowerCase());
			if(fileUri==null){
				// A null type leaves no folder to search, so this returns null.
				return loadFileFromStorage(fileName,fileType);
			}else{
				ContentResolver fileResolver = GlobalApplication.getApplication().getContentResolver();
				if(fileResolver!=null){
					try {
						return fileResolver.openInputStream(fileUri);
					} catch (FileNotFoundException e) {
						// If a mapped file was removed from disk, opening fails and null is
						// returned while the stale entry stays in the map.
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Loads file from the main/internl/sd card storage when there was no key of the name in map list.  If Success this will put the uri into map list
	 */
	private InputStream loadFileFromStorage(String fileName,String filType){
		InputStream inputStream = null;
		File cacheDir = null;
		File inputFile = null;
		Uri fileUri = null;
		try{
			if(filType!=null){
				// When neither external storage nor enough internal space is available, cacheDir
				// stays null and the method returns null.
				if(filType.equalsIgnoreCase(FILE_TYPE_XML)){
					if(isSDAvailable){
						File path = Environment.getExternalStorageDirectory();
						cacheDir = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache");
					}else{
						if(isInternalMediaisEnough){
							cacheDir = GlobalApplication.getApplication().getFilesDir();
						}
					}
				}
				if(filType.equalsIgnoreCase(FILE_TYPE_IMAGE)){
					if(isSDAvailable){
						File path = Environment.getExternalStorageDirectory();
						cacheDir = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"+File.separator+"iruleimages");
					}else{
						if(isInternalMediaisEnough){
							String path = GlobalApplication.getApplication().getFilesDir().getAbsolutePath();
							cacheDir = new File(path+File.separator+"iruleimages");
						}
					}
				}
			}
			// The folder is not created here; a missing folder means the file is treated as
			// absent.
			if(cacheDir!=null&&cacheDir.exists()){
				inputFile = new File(cacheDir.getAbsolutePath()+File.separator+fileName);
			}
			if(inputFile!=null&&inputFile.exists()){
				fileUri = Uri.fromFile(inputFile);
				ContentResolver fileResolver = GlobalApplication.getApplication().getContentResolver();
				// The caller owns the returned stream and must close it.
				inputStream = fileResolver.openInputStream(fileUri);
			}
			if(fileUri!=null){
				// A failed open throws before this point, so only files actually opened are added
				// to the map.
				if(!fileList.containsKey(fileName.toLowerCase())){
					fileList.put(fileName.toLowerCase(), fileUri);
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * Passing null file name returns a null String.  Otherwise will load the required file from the local maplist or from the main/internal/sd card storage.
	 */
	public String getFileStreamasString(String fileName,String filType){
		InputStream instream = null;
		if(fileName!=null){
			Uri fileUri = fileList.get(fileName.toLowerCase());
			if(fileUri==null){
				instream =  loadFileFromStorage(fileName,filType);
			}else{
				ContentResolver fileResolver = GlobalApplication.getApplication().getContentResolver();
				if(fileResolver!=null){
					try {
						instream =  fileResolver.openInputStream(fileUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(instream!=null){
			String fileData = null;
			BufferedReader reader = null;
			try { 
				// InputStreamReader without a charset decodes with the platform default.
				reader = new BufferedReader(new InputStreamReader(instream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) { 
	            	// readLine strips "\n", "\r" or "\r\n", and each line gets "\n" back,
	            	// including the last: "a\r\nb" becomes "a\nb\n".
	            	sb.append(line + "\n"); 
				}
				fileData = sb.toString();
	         } catch (Exception e) { 
	            e.printStackTrace(); 
	         }finally{
	        	 try{
	        		 reader.close();
	        		 instream.close();
	        	 }catch(IOException e){
	        		 e.printStackTrace();
	        	 }
	         }
			// Stays null if reading threw before the builder was turned into a string.
			return fileData;
		}else{
			return null;
		}
	}
	
	/**
	 * This method invokes when the uri is not there in maplist.  This will put the uri into the maplist.
	 */
	public OutputStream getFileStreamtoWrite(String fileName){
		OutputStream outStream = null;
		Uri fileUri = null;
		File file = null;
		if(fileName!=null){
			try{
				// Always the non-image folder; there is no type argument, so images can't be
				// written through this method.
				if(isSDAvailable){
					File path = Environment.getExternalStorageDirectory();
					File dir = new File(path.getAbsolutePath()+File.separator+"Android"+File.separator+"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache");
					dir.mkdirs();
					file = new File(dir.getAbsolutePath()+File.separator+fileName);
				}else{
					if(isInternalMediaisEnough){
						String path = GlobalApplication.getApplication().getFilesDir().getAbsolutePath();
						file = new File(path+File.separator+fileName);
					}else{
						return null;
					}
				}
				if(file!=null){
					if(!file.exists()){
						file.createNewFile();
					}
					fileUri = Uri.fromFile(file);
					ContentResolver fileResolver = GlobalApplication.getApplication().getContentResolver();
					// Mode "wt" opens for writing and truncates existing content.
					outStream = fileResolver.openOutputStream(fileUri, "wt");
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
				return null;
			}catch(IOException e){
				e.printStackTrace();
				// Clearing fileUri makes the method return null and skip adding a map entry.
				fileUri = null;
				outStream = null;
			}catch(Exception e){
				e.printStackTrace();
				fileUri = null;
				outStream = null;
			}
		}
		if(fileUri!=null){
			// An existing entry for the name is not replaced.
			if(!fileList.containsKey(fileName.toLowerCase())){
				fileList.put(fileName.toLowerCase(), fileUri);
			}
			return outStream;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns whether the total size of the internal media is more than 1000 MB, so that images can be stored there.
	 */
	private boolean testInternalMediaStorageEnough() {
	    try {
	    	// Measures the total size of /data, not its free space, in MB; 4096-byte blocks times
	    	// 512000 blocks is 2097152000 bytes, divided by 1048576 gives 2000, which is over
	    	// 1000, so true.
	    	StatFs internalStatFs = new StatFs("/data");
	        // Both factors are cast to long before multiplying so the byte count can't overflow
	        // int.
	        long internalAvailSize = ((long)internalStatFs.getBlockSize() * (long)internalStatFs.getBlockCount())/(1024*1024);
	        if(internalAvailSize > 1000){
	            return true;
	        }
	    } catch (Exception e) {
	    }
	    // Any exception from StatFs counts as not enough space.
	    return false;
	}
}
