// Seed data for the replacements of the site and VK: a few accounts, friends, photos, wall posts,
// open tasks and one server message.
package host;

public class Seed {
    public static final String ME = "1001", MASHA = "1002", OLEG = "1003", ANNA = "1004", SHOP = "1005";

    static void fill(SiteServer site, VkServer vk) {
        vk.addAccount(ME, "Иван Петров", "ivan.petrov");
        vk.addAccount(MASHA, "Мария Смирнова", "masha.smirnova");
        vk.addAccount(OLEG, "Олег Ковалёв", "oleg.kovalev");
        vk.addAccount(ANNA, "Анна Волкова", "anna.volkova");
        vk.addAccount(SHOP, "Магазин скидок", "skidki.shop");
        vk.befriend(ME, MASHA);
        vk.befriend(ME, OLEG);
        vk.befriend(ME, ANNA);
        vk.befriend(MASHA, OLEG);
        vk.current = ME;

        vk.addPhoto(ME, "Рыбалка на Волге", 4);
        vk.addPhoto(ME, "Мой кот Барсик", 12);
        vk.addPost(ME, "Всем привет! Начинаю вести блог", 2);
        vk.addPost(ME, "Фотографии с дачи", 0);
        vk.addPhoto(ANNA, "Закат", 7);
        vk.addPost(SHOP, "Скидки до 90%!", 1);

        site.blackList.add(SHOP);
        site.notifications.add(new String[] {"1", "0", "Двойные лайки", "Все выходные лайки за задания вдвое дороже!", ""});
        for (String[] u : new String[][] {{MASHA, "m2", "300"}, {OLEG, "o3", "150"}}) {
            site.addUser(u[0], u[1], Integer.parseInt(u[2]));
            vk.giveAccess(u[0]);
        }
        task(site, vk.addPhoto(MASHA, "Море, Сочи, июль", 15), MASHA, "photo", 2, 5);
        task(site, vk.addPost(MASHA, "Испекла торт по бабушкиному рецепту", 3), MASHA, "post", 1, 10);
        task(site, vk.addPhoto(OLEG, "Новая гитара", 8), OLEG, "photo", 3, 2);
        task(site, vk.addPost(OLEG, "Пробежал первый марафон!", 21), OLEG, "post", 1, 3);
    }

    private static void task(SiteServer site, VkServer.Item it, String owner, String type, int cost, int likes) {
        site.addTask(owner, String.valueOf(it.id), type, cost, likes, owner, VkServer.picture(owner, it.id), it.text);
    }
}
