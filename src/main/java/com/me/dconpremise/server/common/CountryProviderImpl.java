package com.me.dconpremise.server.common;

import com.adventnet.sym.server.common.CountryProviderApi;
import com.me.devicemanagement.onpremise.server.general.CountryProvider;

/**
 * Delegates to the on-premise CountryProvider singleton, so the code returned is derived from the
 * server's default time zone and not from any user or license setting.
 */
public class CountryProviderImpl implements CountryProviderApi {
    /**
     * Method to return the ISO Alpha-2 code based on default time zone of server.
     *
     * Note:
     *   PLEASE REFER "CountryProvider" in the module "OnPremise"
     *
     * @return ISO Alpha-2 Country code.
     * */
    @Override
    public String getCountryCode() {
        return CountryProvider.getInstance().countryCodeFromDefaultTimeZoneID();
    }
}
