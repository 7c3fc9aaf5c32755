// Stands in for Highcharts for Android's HILabel (not served): a series label option.

package com.highsoft.highcharts.common.hichartsclasses;

public class HILabel {
    private Boolean connectorAllowed, enabled;

    public void setConnectorAllowed(Boolean connectorAllowed) { this.connectorAllowed = connectorAllowed; }
    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
}
