/*
 * Keeps open activities in one stack stored in the companion object, so the singleton and any
 * other instance share it. putActivityToTask must run before currentActivity or any finish method,
 * because those dereference the stack with !! while it may still be null. Finishing one activity
 * removes it from the stack and then calls finish on it. finishAllActivity finishes every entry
 * and clears the stack, and exitApp runs that before ending the process.
 */
package com.lanrilor.developer.doulongwan.manager

import android.app.Activity
import android.app.PendingIntent
import android.content.Context

import java.util.Stack

class APPManager {

    //声明为静态变量
    companion object {

        //声明一个stack<Activity>集合
        private var mActivityStack: Stack<Activity>? = null
        private var mInstance: APPManager? = null
        private var mPendingIntent: PendingIntent? = null

        //获取单例
        val instance: APPManager?
            get() {
                // The instance is created on the first read and the same one is returned after
                // that.
                if (mInstance == null) {
                    mInstance = APPManager()
                }
                return mInstance
            }
    }

    //将Activity实例压入栈中
    fun putActivityToTask(activity: Activity) {
        if (mActivityStack == null) {
            mActivityStack = Stack()
        }
        mActivityStack!!.add(activity)
    }

    //从集合中取出刚添加的Activity实例，并返回一个Activity
    fun currentActivity(): Activity {
        // lastElement throws NoSuchElementException when the stack is empty.
        return mActivityStack!!.lastElement()
    }

    //从集合中取出刚添加的Activity实例，并移除关闭
    fun finishActivity() {
        val activity = mActivityStack!!.lastElement()
        finishActivity(activity)
    }

    //从集合中移除并关闭指定的Activity实例
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // remove drops only the first matching entry, so an activity pushed twice stays in the
            // stack once.
            mActivityStack!!.remove(activity)
            activity.finish()
        }
    }

    //从集合中移除并关闭某一类的Activity实例
    fun finishActivity(cls: Class<*>) {
        // 遍历副本，避免移除元素时迭代器失效
        for (activity in ArrayList(mActivityStack!!)) {
            // The exact runtime class is compared, so subclasses of cls are not finished.
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    //关闭APP栈中所有Activity
    fun finishAllActivity() {
        var i = 0
        // The size is read once, which is safe because finish does not touch the stack; clear runs
        // after the loop.
        val size = mActivityStack!!.size
        while (i < size) {
            if (mActivityStack!![i] != null) {
                mActivityStack!![i].finish()
            }
            i++
        }
        mActivityStack!!.clear()
    }

    fun exitApp(context: Context) {
        try {
            // Activities are finished before the process is ended, and any exception is ignored.
            finishAllActivity()
            System.exit(0)
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {

        }

    }

}
