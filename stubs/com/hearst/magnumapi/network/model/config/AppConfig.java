// Stand-in for the maker's magnum API library (not served): the app config model, only the alert
// values the alert managers read, filled by Gson.
package com.hearst.magnumapi.network.model.config;

import java.util.List;

public class AppConfig {
    public AlertsIbmConfig alerts_ibm_config;

    public static class AlertsIbmConfig {
        private LightningAlert lightningAlert;
        private StormAlert stormAlert;

        public LightningAlert getLightningAlert() { return lightningAlert; }

        public StormAlert getStormAlert() { return stormAlert; }
    }

    public static class LightningAlert {
        private Integer maxRange;
        private List<String> subTypes;

        public Integer getMaxRange() { return maxRange; }

        public List<String> getSubTypes() { return subTypes; }
    }

    public static class StormAlert {
        private Integer freq;
        private Integer maxStartTime;

        public Integer getFreq() { return freq; }

        public Integer getMaxStartTime() { return maxStartTime; }
    }
}
