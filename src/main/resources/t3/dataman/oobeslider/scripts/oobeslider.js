/* slides: [{title, image, text}]; shows them one at a time over the page, with Next and Close */
function oobeInit(slides) {
    if (!slides || slides.length === 0) {
        return;
    }
    var index = 0;
    var overlay = document.createElement("div");
    overlay.className = "oobe-overlay";
    var box = document.createElement("div");
    box.className = "oobe-box";
    overlay.appendChild(box);
    document.body.appendChild(overlay);
    function show() {
        var slide = slides[index];
        box.innerHTML = "";
        var title = document.createElement("h2");
        title.appendChild(document.createTextNode(slide.title));
        var image = document.createElement("img");
        image.src = slide.image;
        var text = document.createElement("p");
        text.appendChild(document.createTextNode(slide.text));
        var button = document.createElement("button");
        button.appendChild(document.createTextNode(index < slides.length - 1 ? "Next" : "Close"));
        button.onclick = function () {
            index++;
            if (index < slides.length) {
                show();
            } else {
                document.body.removeChild(overlay);
            }
        };
        box.appendChild(title);
        box.appendChild(image);
        box.appendChild(text);
        box.appendChild(button);
    }
    show();
}
