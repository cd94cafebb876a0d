package com.me.mdm.webclient.formbean;

/** TODO */
public class FormBeanHandler {
}
