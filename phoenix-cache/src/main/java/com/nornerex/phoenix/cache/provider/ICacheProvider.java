package com.nornerex.phoenix.cache.provider;

/**
 * <p>
 * title: ICacheProvider.java
 * </p>
 * <p>
 * description:用于为Cache提供数据来源的接口，可以实现此接口
 * </p>
 * 
 */

public interface ICacheProvider<K, V> {

	V getData(K key);

}
