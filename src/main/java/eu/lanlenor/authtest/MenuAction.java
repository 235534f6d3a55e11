/*
 * Catalogue of menu actions, each pairing a drawable resource with a fixed label; MenuEntry places
 * an action in a slot of the octagon menu.
 */
package eu.lanlenor.authtest;

import com.example.taxipro.R;

public enum MenuAction {
    BACK(R.drawable.auth_menu_back, "НАЗАД"),
    PROFILE(R.drawable.auth_menu_profile, "ПРОФИЛ"),
    CHECK(R.drawable.auth_menu_check, "ПРОВЕРКА"),
    LOGOUT(R.drawable.auth_menu_logout, "ИЗХОД"),
    /**
     * USERS, SEARCH and ADMIN are not placed by any screen in MainView.render.
     */
    USERS(R.drawable.auth_menu_users, "ПОТРЕБИТЕЛИ"),
    MORE(R.drawable.auth_menu_more, "ЕКРАН 2"),
    PANIC(R.drawable.auth_menu_panic, "ПАНИК"),
    FRIENDS(R.drawable.auth_menu_friends, "ПРИЯТЕЛИ"),
    MAP(R.drawable.auth_menu_map, "КАРТА"),
    STANDS(R.drawable.auth_menu_stands, "СТОЯНКИ"),
    SIGNALS(R.drawable.auth_menu_signals, "СИГНАЛИ"),
    SETTINGS(R.drawable.auth_menu_settings, "НАСТРОЙКИ"),
    MESSAGES(R.drawable.auth_menu_messages, "СЪОБЩЕНИЯ"),
    CARPOOL(R.drawable.auth_menu_carpool, "СПОДЕЛЕНО ПЪТУВАНЕ"),
    ARRIVALS(R.drawable.auth_menu_arrivals, "ПРИСТИГАЩИ"),
    SEARCH(R.drawable.auth_menu_search, "ТЪРСАЧКА"),
    ADMIN(R.drawable.auth_menu_admin, "АДМИН МЕНЮ"),
    PRICES(R.drawable.auth_menu_prices, "ЦЕНОРАЗПИС"),
    CAR(R.drawable.auth_menu_car, "АВТОМОБИЛ"),
    DEVICE(R.drawable.auth_menu_device, "УСТРОЙСТВО"),
    LANGUAGE(R.drawable.auth_menu_language, "ЕЗИК"),
    WRITE(R.drawable.auth_menu_write, "ПИСАНЕ НА СЪОБЩЕНИЕ"),
    DELIVERY(R.drawable.auth_menu_delivery, "ИНФОРМАЦИЯ DELIVERY"),
    REMINDERS(R.drawable.auth_menu_reminders, "НАПОМНЯНИЯ");

    final String description;
    /**
     * Drawable resource id, passed first to the constructor even though it is declared after the
     * label.
     */
    final int resource;

    MenuAction(int resource, String description) {
        this.resource = resource;
        this.description = description;
    }
}
