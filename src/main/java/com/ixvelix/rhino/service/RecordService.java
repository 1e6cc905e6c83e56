package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.Record;

import java.util.List;

public interface RecordService {
	
	/**
	 * Add a record 
	 * 
	 * @param userId
	 * @param qId
	 * @param imageUrl
	 * @param valid
	 * @param priority
	 * @param status
	 * @return
	 */
	boolean addRecord(long userId, long qId, String imageUrl, float valid, int priority, int status);
	/**
	 * valid this record
	 * @param id
	 * @return
	 */
	boolean validARecord(long id);
	/**
	 * unvalid this record
	 * @param id
	 * @return
	 */
	boolean unValidARecord(long id);
	/**
	 * adjust a priority of the record.
	 * @param id
	 * @param priority
	 * @return
	 */
	boolean adjustPriority(long id, int priority);
	/**
	 * adjust the status of record.
	 * @param id
	 * @param status
	 * @return
	 */
	boolean adjustStatus(long id, int status, boolean updateLastModifiedTime);
	/**
	 * There are two lookups. The one by record id answers yes or no. The one by question and user
	 * returns a long.
	 */
	boolean isRecordExisted(long recordId);
	long isRecordExisted(long userId, long qId);
	
	boolean deleteRecord(long recordId);

	/**
	 * @param qId
	 * @return
	 */
	List<Record> getAllValidRecordsByQid(long qId);


	/**
	 * timeSpend is a plain int, and no unit is fixed here.
	 */
	boolean updateTimeSpend(long recordId, int timeSpend);


	/**
	 * Takes only the record id, so the new time is chosen by the implementation.
	 */
	boolean updateLastModifiedTime(long recordId);
}
