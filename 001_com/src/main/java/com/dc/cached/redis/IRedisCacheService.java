package com.dc.cached.redis;

/**
 * Redis access handed in by the caller of MsgClientService.
 */
public interface IRedisCacheService {

	/** Appends the value to the list at key. */
	void putForList(String key, String value);

	/** Sets the field of the hash at key. */
	void putForHash(String key, String field, String value);

	/** Adds the member to the sorted set at key with the score. */
	void putForZSet(String key, String member, double score);
}
