package com.ixvelix.rhino.service.impl;

import com.ixvelix.rhino.dao.SolutionRepository;
import com.ixvelix.rhino.entity.Solution;
import com.ixvelix.rhino.service.RecordService;
import com.ixvelix.rhino.service.SolutionService;
import com.ixvelix.rhino.service.ToDoService;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SolutionServiceImpl implements SolutionService {

    private static final Logger log = LoggerFactory.getLogger(SolutionServiceImpl.class);

    @Autowired
    private SolutionRepository solutionRepository;


    @Autowired
    private RecordService recordService;

    @Autowired
    private ToDoService toDoService;

    @Override
    public synchronized boolean addSolutionLink(long recordId, String solutionLink, String type) {

        if (!checkTodoOrRecordExist(type, recordId)) {
            return false;
        }

        if (type.equals("todo")) {
            List<Solution> o = solutionRepository.findByTodoId(recordId);
            // Only the first match is updated; any extra rows for the same owner are left until
            // getSolution prunes them.
            if (o != null && o.size() > 0) {
                this.updatesolutionLink(o.get(0).getId(), solutionLink);
                return true;
            }
        } else {
            List<Solution> o = solutionRepository.findByRecordId(recordId);
            if (o != null && o.size() > 0) {
                this.updatesolutionLink(o.get(0).getId(), solutionLink);
                return true;
            }

        }
        if (type.equals("todo")) {
            Solution s = Solution.SolutionForTodo("", recordId, solutionLink);
            solutionRepository.save(s);
            return true;
        }
        Solution s = Solution.SolutionForQuestion(recordId, "", solutionLink);
        solutionRepository.save(s);
        return true;
    }

    @Override
    public boolean updatesolutionLink(long solutionId, String solutionLink) {

        Optional<Solution> o = solutionRepository.findById(solutionId);

        if (!o.isPresent()) {
            return false;
        }

        Solution s = o.get();

        if (s == null) {
            log.warn("solution id " + solutionId + " does not exist.");
            return false;
        }
        s.setSolutionLink(solutionLink);
        s.setLastModifiedTime(new Date());
        solutionRepository.save(s);
        return true;
    }

    private boolean checkTodoOrRecordExist(String type, long id) {
        if (!type.equals("todo")) {
            if (!recordService.isRecordExisted(id)) {
                log.warn("record id " + id + " does not exist.");
                return false;
            }
        } else if (type.equals("todo")) {
            if (!toDoService.isTodoExisted(id)) {
                log.warn("todo id " + id + " does not exist.");
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized boolean addSolution(long recordId, String solution, String type) {

        if (!checkTodoOrRecordExist(type, recordId)) return false;

        if (type.equals("todo")) {
            List<Solution> o = solutionRepository.findByTodoId(recordId);
            if (o != null && o.size() > 0) {
                this.updateSolution(o.get(0).getId(), solution);
                return true;
            }
        } else {
            List<Solution> o = solutionRepository.findByRecordId(recordId);
            if (o != null && o.size() > 0) {
                this.updateSolution(o.get(0).getId(), solution);
                return true;
            }
        }
        Solution s;
        if (type.equals("todo")) {
            s = Solution.SolutionForTodo(solution, recordId, "");
        } else {
            s = Solution.SolutionForQuestion(recordId, solution, "");
        }
        solutionRepository.save(s);
        return true;
    }

    @Override
    public boolean updateSolution(long solutionId, String solution) {

        Optional<Solution> o = solutionRepository.findById(solutionId);

        if (!o.isPresent()) {
            return false;
        }

        Solution s = o.get();

        if (s == null) {
            log.warn("solution id " + solutionId + " does not exist.");
            return false;
        }
        s.setContent(solution);
        s.setLastModifiedTime(new Date());
        solutionRepository.save(s);
        return true;
    }


    /**
     * Needs a non-empty list. Keeps the row with the latest modification time; only a strictly
     * later time wins, so ties keep the earlier position. Every other row is deleted by id, and
     * the kept content is returned. Example: times 10:00, 12:00, 12:00 keep the second row and
     * delete the first and third.
     */
    private String justKeepNewestSolution(List<Solution> solutions) {
        long keepId = solutions.get(0).getId();
        Date newestDate = solutions.get(0).getLastModifiedTime();
        String solution = solutions.get(0).getContent();

        for (Solution s : solutions) {
            if (s.getLastModifiedTime().after(newestDate)) {
                keepId = s.getId();
                newestDate = s.getLastModifiedTime();
                solution = s.getContent();
            }
        }

        for (Solution s : solutions) {
            if (s.getId() != keepId) {
                this.solutionRepository.deleteById(s.getId());
            }
        }

        return solution;
    }

    @Override
    public String getSolution(long id, String type) {

        List<Solution> solutions;
        if (type.equals("todo")) {
            solutions = solutionRepository.findByTodoId(id);

        } else {
            solutions = solutionRepository.findByRecordId(id);

        }
        if (solutions == null || solutions.size() == 0) {
            return "";
        }
        if (solutions.size() > 1) {
            return justKeepNewestSolution(solutions);
        }
        return solutions.get(0).getContent();
    }

    @Override
    public boolean deleteSolutionById(long solutionId) {
        // Returns true without checking whether a row was deleted.
        this.solutionRepository.deleteById(solutionId);
        return true;
    }

    public boolean isSolutionExisted(long solutionId) {

        Optional<Solution> o = this.solutionRepository.findById(solutionId);
        if (!o.isPresent()) return false;

        Solution s = o.get();

        return s != null;
    }
}
