package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.Commitment;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.util.List;
import java.util.Map;

public interface QuestionService {

	/**
	 * Each paged query takes a page number. The keys of the returned map are set by the
	 * implementation.
	 */
	Map<String, Object> getTodayQuestions(long  userId, int page);
	Map<String, Object> getQuestions(long userId, int page);
	Map<String, Object> getValidQuestions(long userId, int page);
	List<Map<String, Object>> getProcessingQuestions(long userId);

	/**
	 * Gets the commitment that should be taken up first.
	 * @param userId
	 * @return
	 */
	Commitment getTopQuestion(long userId);

	/**
	 * if the question is already existed, return its id
	 * else return -1.
	 * @param content
	 * @return
	 */
	long isQuestionExisted(String content);

	/** add a question
	 * 
	 * @param content
	 * @param imageUrl
	 * @return question Id
	 */
	long addQuestion(String content, String imageUrl);
	

	String getQuestionById(long questionId);

	QuestionDO getRecordById(long recordId);
	/**
	 * This overload takes an explicit withSolution flag, which the single-argument form does
	 * not.
	 */
	QuestionDO getRecordById(long recordId, boolean withSolution);

	String getQuestionByQId(long qId, long recordId);

}
