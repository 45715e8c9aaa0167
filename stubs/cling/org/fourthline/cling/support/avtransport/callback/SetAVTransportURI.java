// Stand-in for Cling's SetAVTransportURI action (give a renderer the url to play).
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {
    public SetAVTransportURI(Service service, String uri) {
        this(service, uri, null);
    }

    public SetAVTransportURI(Service service, String uri, String metadata) {
        super(new ActionInvocation("SetAVTransportURI", service));
        // As in Play, InstanceID is the string "0" here, where Cling passes an unsigned integer.
        getActionInvocation().setInput("InstanceID", "0");
        getActionInvocation().setInput("CurrentURI", uri);
        getActionInvocation().setInput("CurrentURIMetaData", metadata);
    }

    @Override
    public void success(ActionInvocation invocation) {}
}
