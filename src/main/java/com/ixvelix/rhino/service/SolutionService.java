package com.ixvelix.rhino.service;

public interface SolutionService {
	/**
	 * add a solution link to a solution.
	 * @param recordId
	 * @param solutionLink
	 * @param type
	 * @return
	 */
	boolean addSolutionLink(long recordId, String solutionLink, String type);
	
	/** update solution link.
	 * 
	 * @param solutionId
	 * @param solutionLink
	 * @return
	 */
	boolean updatesolutionLink(long solutionId, String solutionLink);
	
	/**
	 * add a solution with link.
	 * @param recordId
	 * @param solutionContent
	 * @param type
	 * @return
	 */
	boolean addSolution(long recordId, String solutionContent, String type);
	
	
	/**
	 * update solution content.
	 * @param solutionId
	 * @param solutionContent
	 * @return
	 */
	boolean updateSolution(long solutionId, String solutionContent);

    /**
     * id is a todo's id when type is "todo", else a record's id.
     */
    String getSolution(long id, String type);

	/**
	 * Deletes by solution id alone, with no user check in the signature.
	 */
	boolean deleteSolutionById(long solutionId);
}
