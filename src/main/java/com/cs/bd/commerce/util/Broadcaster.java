/*
 * Keeps a lock-guarded list of observers and delivers integer-coded messages to them synchronously
 * on the caller's thread. Register, unregister and clear all change the list under one lock.
 * Broadcast holds that lock only long enough to clone the list, then calls observers outside it,
 * so an observer may register or unregister during a callback without disturbing the delivery in
 * progress.
 */
package com.cs.bd.commerce.util;

import java.util.ArrayList;

/**
 * 观察者模式，广播器
 */
public class Broadcaster {
    public static interface BroadcastObserver {
        /**
         * 广播事件在调用broadcast的线程中回调
         */
        void onBroadcastMsg(int msg, int arg1, Object... arg2);
    }
    
    /**
     * Created lazily on the first registration and set back to null by clearAllObserver, so null
     * simply means no observers.
     */
    private ArrayList<BroadcastObserver> observers;
    private Object lock = new Object();
    
    /**
     * 注册观察者，可以在任何线程下注册
     *
     * @param observer
     */
    public void registerObserver(BroadcastObserver observer) {
        if (observer == null) {
            return;
        }
        // add,remove,广播主体操作需要同步
        synchronized (lock) {
            if (observers == null) {
                observers = new ArrayList<BroadcastObserver>();
            }
            try {
                // 过滤，避免重复加入
                if (observers.indexOf(observer) < 0) {
                    observers.add(observer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 移除某个观察者，可以在任何线程下取消观察。
     *
     * @param observer 应该与调用registerObserver时传进来的是同一个实例
     */
    public boolean unregisterObserver(BroadcastObserver observer) {
        // add,remove,广播主体操作需要同步
        synchronized (lock) {
            if (observers == null) {
                return false;
            }
            // remove(Object) also uses equals and returns false when no matching observer is
            // present.
            return observers.remove(observer);
        }
    }
    
    /**
     * 删除所有观察者
     */
    public void clearAllObserver() {
        synchronized (lock) {
            if (observers != null) {
                observers.clear();
                observers = null;
            }
        }
    }
    
    /**
     * 广播(在调用者的线程下运行)
     *
     * @param msg
     * @param arg1
     * @param arg2
     */
    public void broadcast(final int msg, final int arg1, final Object... arg2) {
        ArrayList<BroadcastObserver> localObservers;
        // 复制观察者列表的引用，保证复制完后，不会被并发访问修改
        synchronized (lock) {
            // 返回的是浅拷贝，不会拷贝里面的内容
            localObservers = observers != null ? (ArrayList<BroadcastObserver>) observers.clone() : null;
        }
        
        if (localObservers == null) {
            return;
        }
        
        // Callbacks run on the copy without holding the lock, so an observer removed during this
        // loop still receives the current message.
        for (BroadcastObserver observer : localObservers) {
            if (observer != null) {
                observer.onBroadcastMsg(msg, arg1, arg2);
            }
        }
    }
}
