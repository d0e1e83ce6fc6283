/*
 * Fixed-size ring buffer that refuses new items when full. One slot is always left empty so that
 * head == tail means empty; a queue built with length 4 holds at most 3 items, and length 1 holds
 * none. removeToLast drops the backlog and returns only the newest item.
 */
package com.zalmevex.mapview;

/**
 * 定长循环队列，队满时不再添加
 */
class RoRQueue {

	private Object[] data;
	private int head, tail, length;

	/**
	 * 初始化队列大小
	 * 
	 * @param len
	 *            队列数组长度
	 */
	public RoRQueue(int len) {
		this.length = len;
		this.data = new Object[len];
		head = tail = 0;
	}

	/**
	 * 在队尾添加一个元素
	 * 
	 * @param obj
	 *            添加的元素
	 * @return 队满时返回false
	 */
	public boolean add(Object obj) {
		// With length 4, head 0 and tail 3, next becomes 0, equal to head, so the item is refused.
		int next = (tail + 1) % length;
		if (next == head) {
			return false;
		} else {
			data[tail] = obj;
			tail = next;
			return true;
		}
	}

	/**
	 * 从队首删除一个元素
	 * 
	 * @return 队首元素，队列为空时返回null
	 */
	public Object remove() {
		Object obj;
		if (tail == head) {
			obj = null;
		} else {
			obj = data[head];
			// The slot is cleared so the queue no longer holds the removed object.
			data[head] = null;
			head = (head + 1) % length;
		}
		return obj;
	}

	/**
	 * 清除队首到队尾的所有元素，只返回最后添加的元素
	 * 
	 * @return 最后添加的元素，队列为空时返回null
	 */
	public Object removeToLast() {
		Object obj;
		if (tail == head) {
			obj = null;
		} else {
			// If tail has wrapped to 0, the newest item is at length - 1.
			int last = tail - 1;
			if (last < 0)
				last += length;
			head = tail;
			obj = data[last];
		}
		return obj;
	}

}
