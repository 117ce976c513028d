package com.bravinia.antiplagiat;

// запрос проверки и ответ API
public class TextJson {
    public String text;
    public String api_key;
    public String oplata;
    public String url;
    public String status;
}
