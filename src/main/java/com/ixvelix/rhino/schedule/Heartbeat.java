/*
 * Spring component whose scheduled methods post an alive message every ten minutes and have
 * TaskService scan postponed tasks hourly. At midnight it advances every ReviewData by one day and
 * saves them all. It also rebuilds LAST_NINE_DAYS every ten minutes.
 */
package com.ixvelix.rhino.schedule;

import com.ixvelix.rhino.dao.ReviewDataRepository;
import com.ixvelix.rhino.entity.ReviewData;
import com.ixvelix.rhino.service.TaskService;
import com.ixvelix.rhino.util.DateUtil;
import com.ixvelix.rhino.util.DingDingUtil;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class Heartbeat {

    @Autowired
    private TaskService taskService;

    @Autowired
    private ReviewDataRepository reviewDataRepository;

    static final long MILLIS_PER_DAY = 1000L*60*60*24;

    @Scheduled(fixedRate = 1000*60*10)
    public void sendHeartbeat() {
        try {
            // An IOException is only printed, and the next run ten minutes later tries again.
            DingDingUtil.sendDingMsg("Rhino is still alive");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Scheduled(fixedRate = 1000 * 60 * 60 *1)
    public void scanPostponedTasks() {
        taskService.scanPostponedTasks();
    }

    /**
     * Runs daily at midnight: every user's review schedule moves on a day.
     */
    @Scheduled(cron = "0 0 0 * * *")
    public void passADay() {
        Iterable<ReviewData> reviewData = reviewDataRepository.findAll();
        // passADay changes each entity in memory, so the saveAll below is needed to persist the
        // change.
        reviewData.forEach(ReviewData::passADay);
        reviewDataRepository.saveAll(reviewData);
    }


    /**
     * The last nine days as dates, oldest first, ending today.
     */
   public List<String>  LAST_NINE_DAYS = getLastNineDays();

   @Scheduled(fixedRate =  1000*60*10)
   private synchronized List<String> getLastNineDays() {
       Date now = new Date();
       long millis = now.getTime();
       // Whole days since the epoch, so each day starts at UTC midnight. Offsets 1 to 9 give
       // dayIndex-8 up to dayIndex, for example offset 1 is eight days ago and offset 9 is today.
       long dayIndex = millis / MILLIS_PER_DAY;
       List<String> result = new LinkedList<>();
       for (int offset = 1; offset < 10; ++offset) {
           String dateStr = DateUtil.toYYYY_MM_DD(new Date((dayIndex + offset - 9) * MILLIS_PER_DAY));
           result.add(dateStr);
       }
       // Replacing the public field lets readers see the refreshed list. The field initializer
       // also calls this method once at construction.
       LAST_NINE_DAYS = result;
      return result;
   }
}
