package com.adventnet.sym.server.common;

/**
 * Contract for a component that reports a country code.
 */
public interface CountryProviderApi
{
    String getCountryCode();
}
