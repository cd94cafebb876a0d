package com.me.mdm.onpremise.remotesession;

/** TODO */
public class AssistAuthTokenAPIManager {
}
