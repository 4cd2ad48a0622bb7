function Radio_Selected(el, count, answerId) {
    JsHandler.saveAnswerToDB(answerId);
}

function Checkbox_Selected(el, count, answerId) {
    JsHandler.saveAnswerToDB(el.checked ? answerId : "0");
}
