/*
 * JPA entity holding one user's to-do task: its content, status code, priority, validity score,
 * time spent in seconds, postponement, archive and public flags, and its timestamps. Lombok @Data
 * generates the plain accessors, while the hand-written getters turn status, timeSpend, valid and
 * the dates into display values. The short constructors trim content, and the long one copies
 * every value as given.
 */
package com.ixvelix.rhino.entity;

import com.ixvelix.rhino.util.DateUtil;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class ToDo implements TaskComparable{
    private boolean inComfortZone = true;

    /**
     * Put off until postponeUntil.
     */
    private boolean postpone;
    private Date postponeUntil;
    
    private boolean public_;
    private String imageUrl;
    private int frequency = 1;

    /**
     * false: normal; true: archived.
     */
    private boolean archived;
    

    private int tagId;
    
    private int timeSpend = 0;
    private Date createTime = new Date();
    private Date lastModifiedTime = new Date();
    private int priority = 0;// default
    private long userId;
    private float valid = 0; //not valid todo=0.0, valid=1.0
    private int status = 0;//gave up = -1, unsolved = 0, processing = 1, solved = 2.

    @Id 
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    private String content;
   
	
	/**
	 * Any status other than -1, 0 or 1 reads "Solved", including out-of-range codes such as 5.
	 */
	public String getStatusStr(){
		switch(status){
			case -1:return "Gave up";
			case 0:return "Unsolved";
			case 1:return "Processing";
			default: return "Solved";
		}
	}
	
	/**
	 * For example, 3725 seconds gives hour=1, min=(3725-3600)/60=2 and second=3725%60=5, so "1
	 * hours 2 minutes 5 seconds". A negative value takes the first branch.
	 */
	public String getTimeSpendStr(){
		if(timeSpend<60){
			return timeSpend+" seconds";
		}else if(timeSpend<3600){
			return timeSpend/60+" minutes "+timeSpend%60+" seconds";
		}else{
			int hour=timeSpend/3600;
			int min=(timeSpend-3600*hour)/60;
			int second=(timeSpend)%60;
			return hour+" hours "+min+" minutes "+second+" seconds";
		}
	}
	

	public String getLastModifiedTimeStr(){
		return DateUtil.toYYYYMMDD(lastModifiedTime);
	}
	
	/**
	 * Returns a boolean, not a string. It is true only when valid is strictly above 0.5, so a
	 * score of exactly 0.5 counts as not valid.
	 */
	public boolean getValidStr(){
		if(valid> 0.5){
			return true;
		}
		return false;
	}

	public String getCreateTimeStr(){
		return DateUtil.toYYYYMMDD(createTime);
	}

	
	public ToDo(){

	}

	/**
	 * Calling trim() means a null content throws NullPointerException. The timestamps keep their
	 * field defaults of the construction time.
	 */
	public ToDo(long userId, String content){
		this.userId=userId;
		this.content=content.trim();
	}
	public ToDo(long userId, String content, int priority){
		this.userId=userId;
		this.content=content.trim();
		this.priority=priority;
	}

	public ToDo(long userId, String content, int priority, int status){
		this.userId=userId;
		this.content=content.trim();
		this.priority=priority;
		this.status=status;
	}
	
	/**
	 * Unlike the other constructors, this one stores content untrimmed and replaces both default
	 * timestamps with the given ones, which may be null.
	 */
	public ToDo(int timeSpend, Date createTime, Date lastModifiedTime, int priority, long userId,
                float valid, int status, String content){
		this.timeSpend=timeSpend;
		this.createTime=createTime;
		this.lastModifiedTime=lastModifiedTime;
		this.priority=priority;
		this.userId=userId;
		this.valid=valid;
		this.status=status;
		this.content=content;
	}


	/**
	 * Task type name.
	 */
	public String getType(){return "todo";}
	
	
}
