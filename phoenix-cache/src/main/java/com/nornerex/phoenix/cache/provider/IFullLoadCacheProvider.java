package com.nornerex.phoenix.cache.provider;

import java.util.Map;

/**
 * <p>
 * title: IFullLoadCacheProvider.java
 * </p>
 * 
 * <p>
 * description:全量加载器接口
 * </p>
 * 
 */

public interface IFullLoadCacheProvider<K,V> {
	
	/**
	 * 重新加载所有数据，用于重新加载Cache
	 */
	Map<? extends K,? extends V> reload();

}
