package com.ixvelix.rhino;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.entity.Record;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QuestionJobsTest extends RhinoTestBase {

    @Autowired
    private RecordRepository recordRepository;

    @Test
    void addQuestionThenReadItBack() throws Exception {
        assertEquals("true", call("/addQuestion?userId=101&content=Why is the sky blue?&validScore=1&priority=1&status=0"));
        Record r = recordRepository.findAllByUserIdAndStatus(101, 0).get(0);

        JSONObject q = JSON.parseObject(call("/getQById?recordId=" + r.getId()));
        assertEquals("Why is the sky blue?", q.getString("question"));
        assertEquals("question", q.getString("type"));
    }
}
