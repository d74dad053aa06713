package com.lorritix.info.app.mobilesafe;

/**
 * Report endpoints of the cloud API; the app builds the client but calls none yet.
 */
public interface ReportApi {
}
