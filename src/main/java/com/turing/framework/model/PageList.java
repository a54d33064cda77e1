package com.turing.framework.model;

import java.util.List;

/**
 * One page of a list: {"list": [...], "pageNumber": 1, "pageSize": 10, "totalPage": 3, "totalRow": 25}.
 */
public class PageList<T> {
    private List<T> list;
    private int totalPage;

    public List<T> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
