/*
 * Background task that posts a QR-code pre-authorization for a user and ticket to a URL built from
 * the scanned code. It reads the reply with QRAuthResponseReader and files the returned code and
 * message as an error report before returning null.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.impl.reader.QRAuthResponseReader;
import com.netease.loginapi.library.vo.export.PQRAuth;
import com.netease.loginapi.library.vo.export.RQRAuth;
import com.netease.loginapi.util.Trace;

public class QrPreAuthTask extends BaseTask {

    public String scanCode;
    public String userName;
    public String ticket;

    public QrPreAuthTask(String userName, String tikcet, NEConfig config, String scanCode) {
        super(config);
        this.userName = userName;
        this.ticket = tikcet;
        this.scanCode = scanCode;
    }

    @Override
    public Object execute() throws ApiFailedException {
        try {
            PQRAuth rpqr = new PQRAuth(this.userName,this.ticket,0,config);
            URSAPIBuilder urs = new URSAPIBuilder(null, null).config(config);

            // Response codes 200 and 201 are both passed to setAcceptCode, and the reply is read
            // into an RQRAuth.
            RQRAuth rprs = HttpComms.sync(urs)
                    .setAcceptCode(200,201)
                    .setResponseReader(new QRAuthResponseReader())
                    .want(RQRAuth.class)
                    .read(HttpMethod.POST,UrlBuilder.build(this.scanCode), rpqr);

            int code = rprs.getCode();

            // The report is filed for every reply that is read, whatever its code; only its code
            // and message vary.
            ErrorReport report = new ErrorReport(config);
            report.message = rprs.getMessage();
            report.function = "QRPreAuthTask.execute()";
            report.setErrorCode(code).report(null);

            Trace.p("QR Pre Auth Done:[%s]%s", code, rprs.getMessage());

            return null;

        } catch (Exception e) {
            // Any exception from building, sending or reading the request is converted by
            // URSException.from.
            throw URSException.from(e);
        }
    }

    @Override
    public URSAPI getAPI() {
        return URSAPI.QR_AUTH_VERIFY;
    }
}
