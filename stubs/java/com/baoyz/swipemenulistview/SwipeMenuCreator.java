package com.baoyz.swipemenulistview;

/** Stand-in for baoyz's SwipeMenuCreator: fills a row's menu when it is swiped open. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
