// Stand-in for Cling's ActionInvocation (one action called on a service, with its inputs).
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation {
    private final String actionName;
    private final Service service;
    private final Map<String, String> input = new LinkedHashMap<>();

    public ActionInvocation(String actionName, Service service) {
        this.actionName = actionName;
        this.service = service;
    }

    public String getActionName() { return actionName; }

    public Service getService() { return service; }

    /**
     * Any name is stored here, while Cling rejects an input name that its action lacks.
     */
    public void setInput(String name, String value) { input.put(name, value); }

    public String getInput(String name) { return input.get(name); }
}
