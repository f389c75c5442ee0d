/*
 * Holds one page of T records and a total count. The page number has a setter but no getter, so
 * only the count and the records can be read back.
 */
package com.jalnebex.service.vo;

import java.util.List;

/**
 * 分页数据：页码、总行数及当前页的记录
 */
public class PageVO<T> {
	private int pageNum;
	private int totalRecord;
	private List<T> records;

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public List<T> getRecords() {
		return records;
	}

	public void setRecords(List<T> records) {
		this.records = records;
	}

}
