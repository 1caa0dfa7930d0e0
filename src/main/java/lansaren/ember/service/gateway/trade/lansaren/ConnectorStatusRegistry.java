/*
 * Keeps the latest session status for each source id. Each incoming SessionStatusEvent is matched
 * to a stored entry by a linear search on source id, and its timestamp and status are copied into
 * that entry. On the first update for an id, a new MutableSessionStatusEvent is created and
 * appended. forEach then visits one entry per source, in first-seen order.
 */
package lansaren.ember.service.gateway.trade.lansaren;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.service.SessionEventHandler;

import java.util.ArrayList;
import java.util.function.Consumer;

final class ConnectorStatusRegistry
    implements SessionEventHandler
{
//==============================================================================================================================
//  PRIVATE DATA MEMBERS
//==============================================================================================================================

    private final ArrayList<MutableSessionStatusEvent>  events = new ArrayList<>( 8 );

//==============================================================================================================================
//  Method: onSessionStatusEvent
//==============================================================================================================================

    @Override
    public void onSessionStatusEvent( SessionStatusEvent update )
    {
        long id = update.getSourceId ();

        MutableSessionStatusEvent   event = find( id );

        // For example, updates for ids A, B, then A again leave two entries, A first, and A holds
        // the timestamp and status of the second A update.
        if (event == null) {
            event = new MutableSessionStatusEvent ();
            event.setSourceId(id);

            events.add( event );
        }

        // The values are copied rather than the update object being kept, so the stored entry is
        // unaffected by the caller's object after this returns.
        event.setTimestamp( update.getTimestamp() );
        event.setStatus( update.getStatus() );
    }

//==============================================================================================================================
//  Method: forEach
//==============================================================================================================================

    public void     forEach ( Consumer <? super SessionStatusEvent> consumer )
    {
        // Consumers receive the registry's own mutable entries, typed as SessionStatusEvent.
        events.forEach ( consumer );
    }

//==============================================================================================================================
//  Method: find
//==============================================================================================================================

    private MutableSessionStatusEvent      find ( @Alphanumeric long id )
    {
        MutableSessionStatusEvent   event = null;

        // A linear scan that stops at the first match. Ids are unique in the list, because an
        // entry is added only when this search finds none.
        for (int ii = 0, nn = events.size (); ii < nn; ii++) {
            MutableSessionStatusEvent   candidate = events.get (ii);

            if (id == candidate.getSourceId()) {
                event = candidate;
                break;
            }
        }

        // A null result means there is no entry for this id yet.
        return (event);
    }
}
