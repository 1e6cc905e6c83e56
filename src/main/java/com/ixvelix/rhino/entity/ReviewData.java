package com.ixvelix.rhino.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

import org.springframework.util.StringUtils;

/*
    r_x / t_x 存放x天后要回顾的记录/待办的id，以逗号分隔
    r_minus_1 / t_minus_1 存放不再复习的记录/待办的id
 */

@Data
@Entity
public class ReviewData {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    private long userId;

    /**
     * Each bucket holds ids that each end with a comma, such as "5,12,", so appending is just id +
     * ",". Starting as "" means a new bucket yields no ids.
     */
    private String r_minus_1 = "";
    private String r_0 = "";
    private String r_1 = "";
    private String r_2 = "";
    private String r_3 = "";
    private String r_4 = "";
    private String r_5 = "";
    private String r_6 = "";
    private String r_7 = "";

    private String t_minus_1 = "";
    private String t_0 = "";
    private String t_1 = "";
    private String t_2 = "";
    private String t_3 = "";
    private String t_4 = "";
    private String t_5 = "";
    private String t_6 = "";
    private String t_7 = "";

    /**
     * JSON object mapping an id to the number of its next review; it is read with levels and
     * written back after every change.
     */
    private String r_id_level;
    private String t_id_level;

    /**
     * Counts only today's buckets, r_0 and t_0.
     */
    public int getTodayYouHave() {
        return this.getReviewRecord().size() + this.getReviewTodo().size();
    }

    public List<Long> getReviewRecord() {
        ArrayList<Long> result = new ArrayList<>();
        // An empty string splits to one empty element, and the isEmpty test drops it, so an empty
        // bucket gives an empty list.
        for (String s : this.r_0.split(",")) {
            if (!StringUtils.isEmpty(s)) {
                result.add(Long.valueOf(s));
            }
        }
        return result;
    }



    public List<Long> getReviewTodo() {
        ArrayList<Long> result = new ArrayList<>();
        for (String s : this.t_0.split(",")) {
            if (!StringUtils.isEmpty(s)) {
                result.add(Long.valueOf(s));
            }
        }
        return result;
    }

    //  已经复习了一个记录
    public void reviewedARecord(long id) {

        // 在原复习表中去除他
        r_0 = without(r_0, id);

        // 获取该详情记录的熟悉程度的次数
        Map<Long, Integer> temp = levels(r_id_level);
        // An id missing from the map counts as level 1, its first review.
        int level = temp.getOrDefault(id, 1);

        // 更新详情记录的熟悉程度的次数
        temp.remove(id);
        // The stored count is one ahead, so the next review moves the id one slot further: level 1
        // goes to r_1 and stores 2, and the next review then goes to r_3.
        temp.put(id, level + 1);

        // 加入对应熟悉的天数列表
        switch (level) {
            // The gaps are 1, 3, 4 and 7 days for reviews one to four; the fifth review retires
            // the id.
            case 1:
                // 第一次复习，一天后再复习，即加入r_1
                r_1 = r_1 + id + ",";
                break;
            case 2:
                // 第二次复习，三天后再复习，即加入r_3
                r_3 = r_3 + id + ",";
                break;
            case 3:
                // 第三次复习，四天后再复习，即加入r_4
                r_4 = r_4 + id + ",";
                break;
            case 4:
                // 第四次复习，七天后再复习，即加入r_7
                r_7 = r_7 + id + ",";
                break;
            default:
                // 复习五次及以上，不再安排复习

                r_minus_1 = r_minus_1 + id + ",";
                break;
        }

        // 将id与复习次数的映射转化为json存于表中
        this.r_id_level = JSON.toJSONString(temp);
    }

    //  已经复习了一个待办
    public void reviewedATodo(long id) {

        // 在原复习表中去除他
        t_0 = without(t_0, id);

        // 获取该待办的熟悉程度的次数
        Map<Long, Integer> temp = levels(t_id_level);
        // Same count rule as for records: a missing id is level 1.
        int level = temp.getOrDefault(id, 1);

        // 更新该待办的熟悉程度的次数
        temp.remove(id);
        temp.put(id, level + 1);

        // 加入对应熟悉的天数列表
        switch (level) {
            case 1:
                // 第一次复习，一天后再复习，即加入t_1
                t_1 = t_1 + id + ",";
                break;
            case 2:
                // 第二次复习，三天后再复习，即加入t_3
                t_3 = t_3 + id + ",";
                break;
            case 3:
                // 第三次复习，四天后再复习，即加入t_4
                t_4 = t_4 + id + ",";
                break;
            case 4:
                // 第四次复习，七天后再复习，即加入t_7
                t_7 = t_7 + id + ",";
                break;
            default:
                // 复习五次及以上，不再安排复习

                t_minus_1 = t_minus_1 + id + ",";
                break;
        }

        // 将id与复习次数的映射转化为json存于表中
        this.t_id_level = JSON.toJSONString(temp);
    }

    // 在今日要回顾的待办中加入一个待办
    public void addTodo(long todoId) {
        // 获取各个待办需要复习的程度的次数
        Map<Long, Integer> temp = levels(t_id_level);
        // put overwrites any existing count, so re-adding an id restarts it at level 1.
        temp.put(todoId, 1);


        // 加入今日需要回顾的待办
        this.t_0 = t_0 + todoId + ",";


        // 将id与复习次数的映射转化为json存于表中
        this.t_id_level = JSON.toJSONString(temp);
    }

    // 在今日要回顾的记录中加入一个记录
    public void addRecord(long recordId) {
        // 获取各个记录需要复习的程度的次数
        Map<Long, Integer> temp = levels(r_id_level);
        temp.put(recordId, 1);


        // 加入今日需要回顾的记录
        this.r_0 = r_0 + recordId + ",";


        // 将id与复习次数的映射转化为json存于表中
        this.r_id_level = JSON.toJSONString(temp);
    }




    // 每日操作，所有需要review的数据均往前移1天，注意，只要没回顾就一直在那一天
    public void passADay() {
        // r_1 goes in front of r_0 instead of replacing it, so ids not reviewed today stay due
        // alongside the newly due ones. The retired bucket r_minus_1 is never shifted.
        r_0 = r_1 + r_0;
        r_1 = r_2;
        r_2 = r_3;
        r_3 = r_4;
        r_4 = r_5;
        r_5 = r_6;
        r_6 = r_7;
        // Day seven is the last slot, so it empties after its ids move to day six.
        r_7 = "";

        t_0 = t_1 + t_0;
        t_1 = t_2;
        t_2 = t_3;
        t_3 = t_4;
        t_4 = t_5;
        t_5 = t_6;
        t_6 = t_7;
        t_7 = "";
    }

    /**
     * Reads a level map with Long keys, so that lookups by id find the count.
     */
    private static Map<Long, Integer> levels(String json) {
        // The TypeReference makes the keys parse as Long; otherwise lookups with a long id would
        // not find the stored counts.
        return JSON.parseObject(json, new TypeReference<HashMap<Long, Integer>>() {});
    }

    /**
     * Takes the whole id, not the tail of a longer one, out of a bucket.
     */
    private static String without(String bucket, long id) {
        // The lookbehind skips matches that follow a digit: removing 2 from "12,2," leaves "12,".
        return bucket.replaceAll("(?<!\\d)" + id + ",", "");
    }

    public ReviewData() {
        // Stores "{}" so that levels always has a map to parse.
        r_id_level = JSON.toJSONString(new HashMap<Long, Integer>());
        t_id_level =  JSON.toJSONString(new HashMap<Long, Integer>());
    }

    public ReviewData(long userId,  String r_minus_1, String r_0, String r_1, String r_2
    , String r_3, String r_4, String r_5, String r_6, String r_7
    , String t_minus_1, String t_0, String t_1, String t_2, String t_3, String t_4, String t_5, String t_6, String t_7) {

        this.userId = userId;

        this.r_minus_1 = r_minus_1;
        this.r_0 = r_0;
        this.r_1 = r_1;
        this.r_2 = r_2;
        this.r_3 = r_3;
        this.r_4 = r_4;
        this.r_5 = r_5;
        this.r_6 = r_6;
        this.r_7 = r_7;

        this.t_minus_1 = t_minus_1;
        this.t_0 = t_0;
        this.t_1 = t_1;
        this.t_2 = t_2;
        this.t_3 = t_3;
        this.t_4 = t_4;
        this.t_5 = t_5;
        this.t_6 = t_6;
        this.t_7 = t_7;

        // The counts start empty whatever the buckets hold, so a passed-in id is treated as level
        // 1 at its next review.
        this.r_id_level = JSON.toJSONString(new HashMap<Long, Integer>());
        this.t_id_level =  JSON.toJSONString(new HashMap<Long, Integer>());



    }

    // 弃用该记录/待办
    public boolean neverReview(long taskId, String type) {

        // 为待办
        if (type.equals("todo")) {
            this.t_minus_1 += taskId + ",";

            // 在原复习表中去除他
            t_0 = without(t_0, taskId);

            // 更新表
            Map<Long, Integer> tempMap = levels(t_id_level);
            // Dropping the count means that if the id is added again, it starts over at level 1.
            tempMap.remove(taskId);
            t_id_level = JSON.toJSONString(tempMap);
        } else {
            this.r_minus_1 += taskId + ",";
            // 在原复习表中去除他
            r_0 = without(r_0, taskId);

            // 更新表
            Map<Long, Integer> tempMap = levels(r_id_level);
            tempMap.remove(taskId);
            r_id_level = JSON.toJSONString(tempMap);
        }
        return true;
    }



}
