package com.bravinia.antiplagiat;

// ответ API на запрос get: "proverka" - идёт проверка, "success" - готово
public class UnicResult {
    String status;
}
