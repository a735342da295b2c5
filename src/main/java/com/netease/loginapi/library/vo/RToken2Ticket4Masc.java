package com.netease.loginapi.library.vo;

/** A web ticket for the mobile security centre's pages. */
public class RToken2Ticket4Masc extends RToken2Ticket {
}
