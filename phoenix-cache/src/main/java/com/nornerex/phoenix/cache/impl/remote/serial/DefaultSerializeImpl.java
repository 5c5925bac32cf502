/*
 * Converts cache values to bytes and back with standard Java object serialization, and rethrows
 * any I/O or class-lookup failure as the cache module's unchecked exception.
 */
package com.nornerex.phoenix.cache.impl.remote.serial;

import com.nornerex.phoenix.common.serial.ISerialize;
import com.nornerex.phoenix.exception.PhxCacheException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>
 * title: DefaultSerializeImpl.java
 * </p>
 * 
 * <p>
 * description:默认的序列化反序列化实现
 * </p>
 * 
 */

public class DefaultSerializeImpl implements ISerialize{

	@Override
	public byte[] serialize(Object target) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream targetOutputStream = new ObjectOutputStream(bos);
			// The object graph being written must be Serializable; otherwise writeObject throws an
			// IOException, which surfaces as PhxCacheException.
			targetOutputStream.writeObject(target);
			byte[] bytes = bos.toByteArray();
			targetOutputStream.close();
			bos.close();
			return bytes;
		} catch (IOException e) {
			throw new PhxCacheException("cache serialize fail.",e);
		}
	}

	@Override
	public Object deSerialize(byte[] bytes) {
		// A null array fails here with a NullPointerException, before the try block that wraps
		// errors.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		try {
			ObjectInputStream targetInputStream = new ObjectInputStream(byteArrayInputStream);
			// Reading back needs the stored object's class on the classpath, or
			// ClassNotFoundException is raised and wrapped.
			return targetInputStream.readObject();
		} catch (IOException|ClassNotFoundException e) {
			throw new PhxCacheException("cache deserialize fail.",e);
		}
	}

}
