package com.me.mdm.server.factory;

/** TODO */
public interface MDMADAccessAPI {
}
