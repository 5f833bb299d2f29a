/*
 * Holds one configured entry: a title, a subtitle and candidate message lines, from which
 * getMessage picks one line at random.
 */
package xyz.ixsavel.randomjoinmessage;

import java.util.Collections;
import java.util.List;

public class Message {
    private String title;
    private String subtitle;
    private List<String> messages;
    public Message(String title,String subtitle,List<String> messages){
        this.title=title;
        this.subtitle=subtitle;
        this.messages=messages;
    }
    public List<String> getMessages(){
        return messages;
    }
    public String getSubtitle(){
        return subtitle;
    }
    /**
     * Shuffles the held list in place, so its order changes for every holder of it; an empty list
     * throws.
     */
    public String getMessage(){
        Collections.shuffle(messages);
        return messages.get(0);
    }
    public String getTitle(){ return title; }
}
