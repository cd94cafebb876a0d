package com.adventnet.sym.security;

/**
 * Class which will take care of encoding and decoding data
 */
public class Encoder extends com.me.devicemanagement.framework.server.util.Encoder{
}
