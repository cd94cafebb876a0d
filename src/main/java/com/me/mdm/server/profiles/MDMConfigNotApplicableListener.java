package com.me.mdm.server.profiles;

/** TODO */
public interface MDMConfigNotApplicableListener {
}
