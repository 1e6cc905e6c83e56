package com.ixvelix.rhino.service;

public interface SolutionService {
	/**
	 * add a solution link to a solution.
	 * @param Id
	 * @param solutionLink
	 * @return
	 */
	boolean addSolutionLink(long Id, String solutionLink, String solutionSheet);
	
	/** update solution link.
	 * 
	 * @param solutionId
	 * @param solutionLink
	 * @return
	 */
	boolean updatesolutionLink(long solutionId, String solutionLink);
	
	/**
	 * add a solution with link.
	 * @param solutionContent
	 * @param solutionLink
	 * @return
	 */
	boolean addSolution(long userId, String solutionContent, String solutionLink);
	
	
	/**
	 * update solution content.
	 * @param solutionId
	 * @param solutionContent
	 * @return
	 */
	boolean updateSolution(long solutionId, String solutionContent);

    /**
     * Unlike the other methods, the question id is taken here as a String.
     */
    String getSolution(long userId, String qId);

	/**
	 * Deletes by solution id alone, with no user check in the signature.
	 */
	boolean deleteSolutionById(long solutionId);
}
