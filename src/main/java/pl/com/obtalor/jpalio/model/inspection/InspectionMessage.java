/*
 * A message tree: a leaf holds one text with parameters, a composite holds two child
 * InspectionMessages, and getMessages flattens either into an array.
 */
package pl.com.obtalor.jpalio.model.inspection;

import java.util.ArrayList;
import java.util.List;

public class InspectionMessage
{

    /**
     * Inner, not static, so each Message keeps a reference to its enclosing InspectionMessage, and
     * code outside needs such an instance to create one.
     */
    public class Message
    {
        private final String text;
        private final String[] parameters;

        public Message(String text, String[] parameters) {
            this.text = text;
            this.parameters = parameters;
        }

        public String getText() {
            return text;
        }

        public String[] getParameters() {
            return parameters;
        }
    }
    
    
    private final Message message;
    /**
     * Exactly one of message and childMessages is non-null: a leaf has no children, a composite
     * has no message.
     */
    private final List<InspectionMessage> childMessages;


    InspectionMessage(String text, String[] parameters) {
        message = new Message(text, parameters);
        childMessages = null;
    }
    
    public InspectionMessage(InspectionMessage first, InspectionMessage second) {
        message = null;
        childMessages = new ArrayList<InspectionMessage>(0);
        childMessages.add(first);
        childMessages.add(second);
    }

    /**
     * Depth-first, left to right: composite(composite(a, b), c) yields [a, b, c], and a leaf
     * yields a one-element array.
     */
    public Message[] getMessages() {
        if (message == null) {
            // children may themselves be composite, so collect all their messages
            List<Message> messages = new ArrayList<Message>();
            for (final InspectionMessage child : childMessages) {
                final Message[] messagesOfChild = child.getMessages();
                for (final Message aChildMessage : messagesOfChild) {
                    messages.add(aChildMessage);
                }
            }
            return messages.toArray(new Message[messages.size()]);
        }
        else {
            Message[] messages = new Message[1];
            messages[0] = message;
            return messages;
        }
    }
    
}
