package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.library.URSBaseResponse;

/** The QR login's state after the pre-authorisation (200 done, 201 waiting for confirmation). */
public class RQRAuth extends URSBaseResponse {
}
