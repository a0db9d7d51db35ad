package com.daltedex.smartdialer.retrofit.model.nearby;

public class ChatMessage {
    public boolean fromMe;
    public String text;
}
