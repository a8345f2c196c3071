/* Stand-in for baoyz's SwipeMenuCreator: fills a row's menu when it is swiped open. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
