/*
 * Blocks one thread until another supplies a result or the timeout passes, using a lock and a
 * numeric status.
 */
package com.netease.mpay.widget;

import com.netease.mpay.Logger2;

public class ResultWaiter<Result> {
    private final Object lock = new Object();

    private Result result = null;

    /**
     * 0 idle, 1 waiting, 2 done, 3 interrupted.
     */
    private int status = 0;//idle

    private long timeout = 0;

    public ResultWaiter<Result> setTimeout(long timeout){
        this.timeout = timeout;
        return this;
    }

    public void await(){

        synchronized (lock){

            // await() only blocks once; after a result or an earlier wait it returns at once.
            if(0 != status){
                return;
            }

            status = 1;//waiting

            try{
                // A timeout of 0 makes Object.wait wait without limit, the same as a negative
                // value.
                if (timeout >= 0){
                    lock.wait(timeout);
                }else{
                    lock.wait();
                }
                status = 2;//done
            }catch (InterruptedException e){
                status = 3;//error
                Logger2.log(e);
            }
        }
    }

    public void setResult(Result result){

        synchronized (lock){

            boolean shouldUnlock = 1 == status;//has waiters or not ?

            this.result = result;
            status = 2;//ready --> done

            if (shouldUnlock) {
                lock.notify();
            }
        }
    }

    public Result getResult() {
        return result;
    }
}
