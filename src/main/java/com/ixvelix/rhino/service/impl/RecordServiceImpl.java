/*
 * Creates and updates records and keeps the user's statistics in step through UserDataService. A
 * record counts as a raised question while valid is at least 0.5, so adding, validating,
 * unvalidating and deleting report a change only when that threshold is crossed, and moving a
 * record to status 2 reports a solved question. Most updates read the record by id, return false
 * if it is absent, set fields and save.
 */
package com.ixvelix.rhino.service.impl;

import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.service.RecordService;
import com.ixvelix.rhino.service.UserDataService;
import com.ixvelix.rhino.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RecordServiceImpl implements RecordService
{
	private static final Logger log = LoggerFactory.getLogger(RecordServiceImpl.class);

	@Autowired
	private RecordRepository recordRepository;

	@Autowired
	private UserDataService userDataService;
	/**
	 * 为用户添加给定qid的记录
	 */
	@Override
	public boolean addRecord(long userId, long qId, String imageUrl, float valid,
                             int priority, int status) {

		// The constructor takes no valid value, so it is set before the save; a saved record with
		// valid of at least 0.5 is counted for today.
		Record r = new Record(qId, userId, imageUrl, priority, status);
		r.setValid(valid);
		r = recordRepository.save(r);
		if(r == null) return false;
		if(r != null && r.getValid() >= 0.5)
            userDataService.userRaisedANewQuestion(userId, DateUtil.toYYYY_MM_DD(new Date()));
		return true;
	}

	@Override
	public boolean validARecord(long recordId)
	{
		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();

		// The old value limits counting to a crossing from below 0.5: 0.3 to 1 counts once, 0.8 to
		// 1 does not, and repeat calls add nothing. The record's create day is used, not today.
		float originalValid = r.getValid();
		r.setValid(1);
		r.setLastModifiedTime(new Date());
		r = recordRepository.save(r);
		if(r == null) return false;
		if(r != null && r.getValid() >= 0.5 && originalValid < 0.5) {
            userDataService.userRaisedANewQuestion(r.getUserId(),
                    DateUtil.toYYYY_MM_DD(r.getCreateTime()));
        }
		return true;
	}

	@Override
	public boolean unValidARecord(long recordId)
	{
		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();

		// Mirror of validARecord: the create day's count drops only if valid was at least 0.5
		// before being set to 0.
		float originalValid = r.getValid();
		r.setValid(0);
		r.setLastModifiedTime(new Date());
		r = recordRepository.save(r);
		if(r == null) return false;
		if(r != null && r.getValid() < 0.5 && originalValid >= 0.5)
			userDataService.userUnRaisedANewQuestion(r.getUserId(),
					DateUtil.toYYYY_MM_DD(r.getCreateTime()));
		return true;
	}

	@Override
	public boolean adjustPriority(long recordId, int priority)
	{
		// Negative priorities become 0; an unchanged priority returns true without saving, leaving
		// lastModifiedTime as it was.
		priority = Math.max(0, priority);

		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();

		if(priority == r.getPriority()) return true;

		r.setPriority(priority);
		r.setLastModifiedTime(new Date());
		r = recordRepository.save(r);
		if(r == null) return false;
		return true;
	}

	@Override
	public boolean adjustStatus(long recordId, int status, boolean updateLastModifiedTime) {
		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();

		// Same-status calls return here, so a solved question is reported only when a record
		// actually moves to status 2, dated the day of the change.
		if(status == r.getStatus()) return true;

		r.setStatus(status);
		if(updateLastModifiedTime) r.setLastModifiedTime(new Date());
		r = recordRepository.save(r);
		if(status == 2) {
			log.info("record-" + recordId + " has been solved!");
			userDataService.userSolvedAQuestion(r.getUserId(), DateUtil.toYYYY_MM_DD(new Date()));
		}
		return r != null;
	}

	@Override
	public boolean isRecordExisted(long recordId)
	{
		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();
		return r != null;
	}

	@Override
	public long isRecordExisted(long userId, long qId) {
		Optional<Record> o = recordRepository.findByUserIdAndQuestionId(userId, qId);
		if(!o.isPresent()) return -1;
		Record r = o.get();
		return r.getId();
	}

	@Override
	public boolean deleteRecord(long recordId)
	{
		if(!isRecordExisted(recordId)) {
			log.warn("record id " + recordId + " does not exist.");
		}
		Optional<Record> o = recordRepository.findById(recordId);
		// An absent record still returns true; a counted record is first uncounted from its create
		// day.
		if(!o.isPresent()) return true;
		Record r = o.get();
		if(r.getValid() >= 0.5)
			userDataService.userUnRaisedANewQuestion(r.getUserId(), DateUtil.toYYYY_MM_DD(r.getCreateTime()));
		// soft delete: the record is handed over to user 2
		r.setUserId(2);
		recordRepository.save(r);
		return true;
	}

	@Override
	public List<Record> getAllValidRecordsByQid(long qId)
	{
		Iterable<Record> records = recordRepository.findByQuestionIdAndPostpone(qId, false);
		List<Record> result = new ArrayList<>();
		records.forEach(record -> {
			// Strictly above 0.5 here, so valid of exactly 0.5 is left out.
			if(record.getValid() > 0.5) result.add(record);
		});
		return result;
	}

	@Override
	public boolean updateTimeSpend(long recordId, int time) {
		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();
		// time is the new total, not a delta: with 100 stored, 800 differs by 700 and is skipped
		// while 650 is saved; a lower total is always saved.
		if(time - r.getTimeSpend() > 600) return true;//increments above 600 at once are ignored

		r.setTimeSpend(time);
		r.setLastModifiedTime(new Date());
		r = recordRepository.save(r);
		return r != null && r.getTimeSpend() == time;
	}

	@Override
	public boolean updateLastModifiedTime(long recordId)
	{
		Optional<Record> o = recordRepository.findById(recordId);
		if(!o.isPresent()) return false;
		Record r = o.get();
		r.setLastModifiedTime(new Date());
		recordRepository.save(r);
		return true;
	}
}
