package eu.lanlenor.authtest;

/**
 * Each action carries an int resource and a display label. Its position on a screen comes from the
 * MenuEntry index set in MainView.render.
 */
public enum MenuAction {
    BACK(2131165576, "НАЗАД"),
    PROFILE(2131165588, "ПРОФИЛ"),
    CHECK(2131165577, "ПРОВЕРКА"),
    LOGOUT(2131165586, "ИЗХОД"),
    USERS(2131165598, "ПОТРЕБИТЕЛИ"),
    MORE(2131165446, "ЕКРАН 2"),
    PANIC(2131165447, "ПАНИК"),
    FRIENDS(2131165448, "ПРИЯТЕЛИ"),
    MAP(2131165449, "КАРТА"),
    STANDS(2131165450, "СТОЯНКИ"),
    SIGNALS(2131165451, "СИГНАЛИ"),
    SETTINGS(2131165453, "НАСТРОЙКИ"),
    MESSAGES(2131165454, "СЪОБЩЕНИЯ"),
    CARPOOL(2131165455, "СПОДЕЛЕНО ПЪТУВАНЕ"),
    ARRIVALS(2131165456, "ПРИСТИГАЩИ"),
    SEARCH(2131165457, "ТЪРСАЧКА"),
    ADMIN(2131165458, "АДМИН МЕНЮ"),
    PRICES(2131165452, "ЦЕНОРАЗПИС"),
    CAR(2131165442, "АВТОМОБИЛ"),
    DEVICE(2131165444, "УСТРОЙСТВО"),
    LANGUAGE(2131165445, "ЕЗИК"),
    WRITE(2131165459, "ПИСАНЕ НА СЪОБЩЕНИЕ"),
    DELIVERY(2131165443, "ИНФОРМАЦИЯ DELIVERY"),
    REMINDERS(2131165460, "НАПОМНЯНИЯ");

    final String description;
    final int resource;

    MenuAction(int resource, String description) {
        this.resource = resource;
        this.description = description;
    }
}
