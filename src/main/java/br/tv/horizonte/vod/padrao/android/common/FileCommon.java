/*
 * Stores one String per file with Java serialization and reads it back, with both sides gated on
 * the external storage state. saveFile writes only when storage is mounted read-write. readFile
 * just builds a File handle without checking that it exists. readContent deserializes that handle
 * and yields the String, or null on any failure.
 */
package br.tv.horizonte.vod.padrao.android.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * classe sobre File
 */

public class FileCommon
{
	
	/**
	 * Salva arquivo no external storage
	 * @param root diretório de destino
	 * @param filename nome do arquivo
	 * @param obj conteúdo a ser gravado
	 * @return sucess
	 */
	public static boolean saveFile(String root, String filename, String obj) {
		boolean ret = false;
		// isExternalStorageAvailable is true only for MEDIA_MOUNTED, so any other state returns
		// false before a file is created.
		if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			Log.w("StorageUtils", "Storage não disponível!");
			return ret;
		}
		Log.d("StorageUtils",
				"Escrevendo arquivo [" + filename + "] no dir ["+root+"]");
		ret = false;
		OutputStream file_out;
		File file;
		ObjectOutputStream sprout = null;
		file = new File(root, filename);

		try {
			file_out = new FileOutputStream(file);
			// The stream writes a serialization header before the string, so the file is readable
			// only through an ObjectInputStream such as the one in readContent.
			sprout = new ObjectOutputStream(file_out);
			sprout.writeObject(obj);
			ret = true;
		} catch (IOException e) {
			Log.wtf("StorageUtils","Erro ao escrever arquivo!",e);
		}finally{
			if(sprout!=null)
				try {
					sprout.close();
				} catch (IOException e) {}
		}
		return ret;
	}
	
	public static File readFile(String root, String filename){
		File sret=null;
		
		// Returns null only for the storage state; a missing file still gets a File object, and
		// readContent then returns null when opening it fails.
		if(!isExternalStorageAvailable() || isExternalStorageReadOnly()){
			sret=null;
		}
		else try
		{
			sret=new File(root, filename);
		}catch(Exception e){
		}
		return sret;
	}
	
	public static String readContent(File f){
		String str=null;
		ObjectInputStream fin = null;
		try
		{
			FileInputStream fileIn = new FileInputStream(f);
			fin = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only the String class descriptor resolves; any other class, or a proxy
					// below, throws InvalidClassException, which the catch turns into a null
					// result.
					if (String.class.getName().equals(desc.getName())) {
						return super.resolveClass(desc);
					}
					throw new InvalidClassException(desc.getName(), "Tipo não suportado");
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "Tipo não suportado");
				}
			};
			str = (String) fin.readObject();
			fin.close();
		} catch (Exception e) {
			if(fin!=null)
				try {
					fin.close();
				} catch (IOException e1) {}
		}finally{
			if(fin!=null)
				try {
					fin.close();
				} catch (IOException e) {}
		}
		// Null for a missing file, a corrupt stream or an object that is not a String.
		return str;
	}
	
	
	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageAvailable() {
		// MEDIA_MOUNTED is the read-write mounted state.
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}
}
