/*
 * Takes diagnosis requests from a blocking queue on whatever thread runs it. For each, it fills
 * the request's DiagnoseInfo with the target, start and end times and the results its type
 * selects, then passes that info as JSON to the listener. The ping is a static call, while
 * traceroute and name-server info go through the shared NetDiagnose instance.
 */
package com.netease.loginapi;

import java.util.concurrent.BlockingQueue;

/**
 * Runs the queued diagnosis requests one by one: ping, traceroute and name-server info, as each
 * request's type asks (NETDIAGNO does all three), then tells its listener.
 */
public class DiagnoseWorker implements Runnable {
    private final BlockingQueue<DiagnoseRequest> queue;

    public DiagnoseWorker(BlockingQueue<DiagnoseRequest> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            // Loops until interrupted; take() blocks while the queue is empty.
            while (true) {
                diagnose(queue.take());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread's owner can see why the loop ended.
            Thread.currentThread().interrupt();
        }
    }

    static void diagnose(DiagnoseRequest request) {
        DiagnoseInfo info = request.result.info;
        NetDiagnoser.DiagnoseType type = request.type;
        info.domain = request.target;
        info.diagnoseStart = System.currentTimeMillis();
        NetDiagnose diagnose = NetDiagnose.getInstance();
        if (type == NetDiagnoser.DiagnoseType.PING || type == NetDiagnoser.DiagnoseType.NETDIAGNO) {
            info.pingResult = NetDiagnose.ping(request.target);
        }
        if (type == NetDiagnoser.DiagnoseType.TRACEROUTE || type == NetDiagnoser.DiagnoseType.NETDIAGNO) {
            diagnose.traceRoute(request.target);
            // The traceroute output is read back from the instance's traceResult field after
            // traceRoute returns.
            info.traceRouteResult = diagnose.traceResult;
        }
        if (type == NetDiagnoser.DiagnoseType.NSINFO || type == NetDiagnoser.DiagnoseType.NETDIAGNO) {
            info.nsInfo = diagnose.getNsInfo();
        }
        info.diagnoseEnd = System.currentTimeMillis();
        String json;
        try {
            json = DiagnoseJson.toJson(info);
        } catch (Exception e) {
            // A serialisation failure still reaches the listener, with null JSON.
            json = null;
        }
        if (request.listener != null) {
            request.listener.onDiagnosed(request, json);
        }
    }
}
