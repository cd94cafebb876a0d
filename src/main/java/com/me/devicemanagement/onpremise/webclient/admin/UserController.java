package com.me.devicemanagement.onpremise.webclient.admin;

/** tmp */
public class UserController
{
}
