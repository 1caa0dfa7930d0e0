/*
 * Holds settings for a FIX drop copy and builds drop copies from them. On top of the inherited FIX
 * settings it adds an optional password, a resend request limit and two encoder flags. create
 * turns each DropCopyContext into a LansarenDropCopy running as a FIX 4.4 acceptor.
 */
package lansaren.ember.service.dropcopy.lansaren;

import lansaren.anvil.util.annotation.Hashed;
import lansaren.anvil.util.annotation.Optional;
import lansaren.efix.FixVersion;
import lansaren.efix.SessionType;
import lansaren.efix.endpoint.session.SessionContext;
import lansaren.ember.fix.FixSettings;
import lansaren.ember.fix.SessionContextFactory;
import lansaren.ember.service.dropcopy.DropCopy;
import lansaren.ember.service.dropcopy.DropCopyContext;
import lansaren.ember.service.dropcopy.DropCopyFactory;

public class LansarenDropCopyFactory extends FixSettings implements DropCopyFactory {

    /**
     * Passed to the drop copy, which compares it with tag 554 of the peer's logon message.
     */
    @Hashed
    @Optional
    protected String password;

    /**
     * Defaults to 1000, meaning a single ResendRequest may cover at most 1000 messages.
     */
    @Optional
    protected int resendRequestBatchSize = 1000;

    /**
     * Both flags are forwarded unchanged to every encoder the drop copy creates.
     */
    @Optional
    protected boolean useSequence;

    @Optional
    protected boolean useCustomAttributes;


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getResendRequestBatchSize() {
        return resendRequestBatchSize;
    }

    public void setResendRequestBatchSize(int resendRequestBatchSize) {
        this.resendRequestBatchSize = resendRequestBatchSize;
    }

    public boolean isUseSequence() {
        return useSequence;
    }

    public void setUseSequence(boolean useSequence) {
        this.useSequence = useSequence;
    }

    public boolean isUseCustomAttributes() {
        return useCustomAttributes;
    }

    public void setUseCustomAttributes(boolean useCustomAttributes) {
        this.useCustomAttributes = useCustomAttributes;
    }

    @Override
    public DropCopy create(DropCopyContext context) {
        // Each call builds a new drop copy with its own session context; id and name come from the
        // context, everything else from this factory's fields.
        return new LansarenDropCopy(context.getId(), context.getName(), password, resendRequestBatchSize, useSequence, useCustomAttributes, createSessionContext(context));
    }

    /**
     * Creates session context.
     */
    protected SessionContext createSessionContext(DropCopyContext context) {
        // The session settings come from this factory's inherited FIX settings, with the role
        // fixed to acceptor and the version fixed to FIX 4.4.
        return new SessionContextFactory(
            SessionType.ACCEPTOR, FixVersion.FIX44, this
        ).create();
    }

}
