/*
 * JPA entity holding one user's record for one question: a status code, seconds spent, priority, a
 * validity score, timestamps and an image link. Lombok @Data generates the plain accessors, and
 * the hand-written getters turn raw fields into display values, with dates formatted through
 * DateUtil.
 */
package com.ixvelix.rhino.entity;

import com.ixvelix.rhino.util.DateUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class Record implements TaskComparable {

  private boolean inComfortZone = true;

  private boolean postpone;

  private Date postponeUntil;

  private int tagId;

  private boolean archived;

  /**
   * Counted in seconds; getTimeSpendStr splits it into hours, minutes and seconds.
   */
  private int timeSpend = 0;

  private Date createTime = new Date();

  private Date lastModifiedTime = new Date();

  private int priority = 0;

  private long userId;

  @Column(columnDefinition = "float")
  private float valid = 0;

  private int status = 0;

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private long id;

  // question Id
  private long questionId;

  private int frequency = 1;

  private String source;

  private String imageUrl;

  private boolean public_;

  public String getType() {
    return "question";
  }

  public String getStatusStr() {
    // Codes 0, 1 and -1 have names; any other value, such as 2, falls through and is reported as
    // "Solved".
    switch (status) {
      case 0:
        return "Unsolved";
      case 1:
        return "Processing";
      case -1:
        return "Gave up";
    }
    return "Solved";
  }

  /**
   * With 3725 seconds: hour is 3, min is (3725 - 3600) / 60 = 2, second is 3725 % 60 = 5, giving
   * "1 hours 2 minutes 5 seconds"; plural words are fixed, so 1 still reads "hours".
   */
  public String getTimeSpendStr() {
    if (timeSpend < 60) {
      return timeSpend + " seconds";
    } else if (timeSpend < 3600) {
      return timeSpend / 60 + " minutes " + timeSpend % 60 + " seconds";
    } else {
      int hour = timeSpend / 3600;
      // Minutes come from what is left after whole hours are removed, so the value stays below 60.
      int min = (timeSpend - hour * 3600) / 60;
      int second = timeSpend % 60;
      return hour + " hours " + min + " minutes " + second + " seconds";
    }
  }

  public String getLastModifiedTimeStr() {
    return DateUtil.toYYYYMMDD(lastModifiedTime);
  }

  public boolean getValidStr() {
    // Strictly greater, so a score of exactly 0.5 yields false.
    if (this.valid > 0.5) {
      return true;
    }
    return false;
  }

  public String getCreateTimeStr() {
    return DateUtil.toYYYYMMDD(createTime);
  }

  public Record(long questionId, long userId) {
    this.userId = userId;
    this.questionId = questionId;
  }

  public Record(long questionId, long userId, String imageUrl) {
    this.userId = userId;
    this.questionId = questionId;
    this.imageUrl = imageUrl;
  }

  public Record(long questionId, long userId, String imageUrl, int priority) {
    this.userId = userId;
    this.questionId = questionId;
    this.imageUrl = imageUrl;
    this.priority = priority;
  }

  public Record(long questionId, long userId, String imageUrl, int priority, int status) {
    this.userId = userId;
    this.questionId = questionId;
    this.imageUrl = imageUrl;
    this.priority = priority;
    this.status = status;
  }

  /**
   * JPA needs a no-argument constructor to build instances when loading rows.
   */
  public Record() {
  }

  /**
   * Leaves id, tagId, archived, postpone and the comfort-zone flag at their field defaults.
   */
  public Record(int timeSpend, Date createTime, Date lastModifiedTime, int priority, long userId, float valid, int status, long questionId, int frequency, String source, String imageUrl) {
    this.timeSpend = timeSpend;
    this.createTime = createTime;
    this.lastModifiedTime = lastModifiedTime;
    this.priority = priority;
    this.userId = userId;
    this.valid = valid;
    this.status = status;
    this.questionId = questionId;
    this.frequency = frequency;
    this.source = source;
    this.imageUrl = imageUrl;
  }
}
