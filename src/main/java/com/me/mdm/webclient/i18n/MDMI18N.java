package com.me.mdm.webclient.i18n;

/** TODO */
public class MDMI18N {
}
