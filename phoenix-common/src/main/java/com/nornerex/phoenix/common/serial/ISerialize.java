package com.nornerex.phoenix.common.serial;

/**
 * The serialize/deserialze interface
 */
public interface ISerialize {
    /**
     * Implementation of this interface is responsible for serializing object into byte[]
     *
     * @param t The object that need to serialize
     * @return serialized bytes
     */
    byte[] serialize(Object t);

    /**
     * Implementation of this interface is responsible for deserializing byte[] into object
     *
     * @param bytes Serialized bytes
     * @return Raw object before serializing
     */
    Object deSerialize(byte[] bytes);
}
